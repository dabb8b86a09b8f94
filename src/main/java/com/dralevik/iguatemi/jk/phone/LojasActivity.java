/*
 * Lists the stores of one type ("tipo"), either all of them or only those linked to one tag, with
 * a live search box and a side letter index that jumps through the list. The type comes from the
 * tag row looked up by the "tag_id" extra, or straight from the "tipo" extra when no tag is given.
 * At start a background thread may refresh store data through Atualizar, then posts back to the UI
 * thread to fill the list. Two buttons switch the same ListView between the store list and a list
 * of tags of that type, and picking a tag reloads the stores filtered by it. Each list rebuild
 * also rebuilds the letter index from the cursor's name column.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.Tag;
import com.dralevik.iguatemi.jk.util.Atualizar;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

public class LojasActivity extends Activity {
	
	/**
	 * Store type used in the where clause of every query below, so it must be set before the first
	 * list is built.
	 */
	private String tipo;
	/**
	 * Helper kept open for the activity's whole life and shared by all queries and filters; closed
	 * in onDestroy.
	 */
	DbHelper db;
	private ListView mListLojas;
	/**
	 * Second list holding one entry per starting letter of the main list, filled by createIndex.
	 */
	private ListView mIndex;
	/**
	 * Tag the store list is currently filtered by; 0 means no tag filter. Read by the filter query
	 * provider and by resume.
	 */
	private long mTagId;
	private ProgressDialog progressDialog;
	/**
	 * Created on the UI thread with the activity, so runnables posted from the worker thread run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lojas);

        // A missing extra reads as 0, so any value of 0 or less means no tag and the type is taken
        // from the "tipo" extra instead.
        final long tag_id = getIntent().getExtras().getLong("tag_id");

        if ( tag_id > 0 ) {
	        // A separate helper used only for this ORMLite lookup and closed right after it.
	        DbHelper dbh = new DbHelper(this);
	        ConnectionSource connectionSource = new AndroidConnectionSource(dbh);
	        
			try {
				Dao<Tag, Long> tagDao = DaoManager.createDao(connectionSource, Tag.class);
				Tag tag = tagDao.queryForId(tag_id);
				
				// Only the tag's type is kept here; the tag id itself is passed later to
				// mostraLojas so the first list is already filtered by it.
				this.tipo = tag.getTipo();
			}catch(SQLException ex) {
				ex.printStackTrace();
			}
			dbh.close();
        } else {
        	this.tipo = getIntent().getExtras().getString("tipo");
        }
        
        db = new DbHelper(this);
        
        mListLojas = (ListView) findViewById(R.id.lista_lojas);
        mIndex = (ListView) findViewById(R.id.index);
        
        Button bt_lojas_nome = (Button) findViewById(R.id.bt_lojas_nome);
        Button bt_lojas_tipo = (Button) findViewById(R.id.bt_lojas_tipo);
        
        // Showing by name calls mostraLojas() with tag 0, so it also drops any tag filter.
        bt_lojas_nome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostraLojas();
			}
		});

        bt_lojas_tipo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostraTipos();
			}
		});

        EditText searchBox = (EditText) findViewById(R.id.lojas_busca);
        searchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters whatever adapter the list holds at the moment, store list or tag list;
				// both are SimpleCursorAdapters with their own query provider.
				final SimpleCursorAdapter adapter = (SimpleCursorAdapter) mListLojas.getAdapter();
				// Filtering runs asynchronously; the index is rebuilt in the listener so its
				// letters and positions match the filtered rows, not the old ones.
				adapter.getFilter().filter(s, new Filter.FilterListener() {
					public void onFilterComplete(int count) {
						// o índice segue as linhas filtradas
						createIndex(adapter.getCursor(), 1);
					}
				});
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        // The dialog is attached to the parent activity this screen is hosted in, and is dismissed
        // in the posted runnable below.
        progressDialog = ProgressDialog.show(this.getParent(), "", getString(R.string.lojas_buscando));
	    Thread thread =  new Thread(new Runnable(){
	        @Override
	        public void run() {
	            try {
	            	// Store data is refreshed with Atualizar.lojas only when check_lojas returns
	            	// true; otherwise the existing database rows are listed.
	            	if ( Atualizar.check_lojas(getApplicationContext()) ) {
	            		Atualizar.lojas(getApplicationContext());
	            	}

	                // Views may only be changed on the UI thread, so building the list and
	                // dismissing the dialog are posted through mHandler.
	                mHandler.post(new Runnable(){
	                    @Override
	                    public void run() {
		                    mostraLojas(tag_id);
	        		        progressDialog.dismiss();        		        
	                    }
	                });

	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    });
	    thread.start();  
        
    }
        
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	db.close();
    }

    @Override
    public void onBackPressed() {
    	// Back is handed to the hosting group instead of finishing this activity.
    	HomeGroup.group.back();
    }
        
    /**
     * Rebuilds the store list with the last tag filter used, e.g. after stores were refreshed.
     */
    public void resume() {
    	mostraLojas(mTagId);
    }

    private void mostraLojas() {
    	mostraLojas(0);
    }
    
    /**
     * Builds a store cursor for the type, joined with loja_tag when a tag is set, binds it with
     * upper-cased names, installs a search filter that re-runs the same query plus a name match,
     * and rebuilds the letter index.
     */
    private void mostraLojas(final long tag_id) {

    	// Kept in the field so the filter provider and resume use the same tag as the list on
    	// screen.
    	mTagId = tag_id;
    	
    	findViewById(R.id.bt_lojas_nome).setSelected(true);
    	findViewById(R.id.bt_lojas_tipo).setSelected(false);

    	Cursor c;
    	// Example: mTagId 7 queries stores with loja.tipo = tipo and loja_tag.tag_id = '7'.
    	// Case-insensitive ordering keeps names with the same first letter together, which
    	// createIndex relies on.
    	if ( mTagId > 0 )
    		c = db.getReadableDatabase()
				.query(
					"loja join loja_tag on (loja._id = loja_tag.loja_id)",
					new String[] { "_id", "nome" },
					"loja.tipo = ? and loja_tag.tag_id = ?",
					new String[] { tipo, Long.toString(mTagId) },
					null,
					null,
					"nome COLLATE NOCASE"
				);
    	else
    		c = db.getReadableDatabase()
				.query(
					"loja",
					new String[] { "_id", "nome" },
					"loja.tipo = ?",
					new String[] { tipo },
					null,
					null,
					"nome COLLATE NOCASE"
				);

        // Lets the activity manage the cursor's life cycle, so it is not closed here.
        startManagingCursor(c);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item, c, new String[] { "nome" }, new int[] { R.id.list_item_nome });
        // Upper-cases the nome column; returning false for any other column leaves that column to
        // the default binding.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View v, Cursor c, int colId) {
	            
				boolean bound = false;
				
	            if ( colId == c.getColumnIndex("nome") ) {
	            	TextView nome = (TextView) v;
	            	nome.setText(c.getString(colId).toUpperCase());
	            	
	            	bound = true;
	            }
	            
				return bound;
			}
		});
        
        // Reads mTagId when a query runs, so the search always follows the current tag filter.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor c;

		    	// The constraint is wrapped in % for a substring match: typing "ca" keeps every
		    	// name containing "ca", and an empty box gives "%%", which keeps every row.
		    	if ( mTagId > 0 )
			        c = db.getReadableDatabase()
			        		.query(
								"loja join loja_tag on (loja._id = loja_tag.loja_id)",
								new String[] { "_id", "nome" },
								"loja.tipo = ? and loja_tag.tag_id = ? and nome like ?",
								new String[] { tipo, Long.toString(mTagId), "%"+constraint+"%" },
								null,
								null,
								"nome COLLATE NOCASE"
			        		);
		    	else
			        c = db.getReadableDatabase()
			        		.query(
			        			"loja",
			        			new String[] { "_id", "nome" },
			        			"loja.tipo = ? and nome like ?",
			        			new String[] { tipo, "%"+constraint+"%" },
			        			null,
			        			null,
			        			"nome COLLATE NOCASE"
			        		);
				
		        return c;
			}
		});

        mListLojas.setAdapter(adapter);
        // Fast scroll thumb for long store lists; the letter index offers a second way to jump.
        mListLojas.setFastScrollEnabled(true);
        mListLojas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is the adapter's cursor moved to the clicked row; column 0 is the
				// store's _id.
				Cursor item = (Cursor) parent.getItemAtPosition(position);

				Class<LojasDetalheActivity> activityClass = LojasDetalheActivity.class;
				Intent i = new Intent(LojasActivity.this, activityClass);
				
				i.putExtra("loja_id", item.getLong(0));
				
				// Opens the detail screen through Tabs.gotoView rather than startActivity.
				Tabs.gotoView(i, activityClass, LojasActivity.this);
			}
		});
        
        // createIndex leaves the cursor after its last row; the adapter moves the cursor to each
        // row itself, so the list is unaffected.
        createIndex(c, 1);
    }
        
    /**
     * Lists the tags of the current type in the same list, with the same upper-casing binder and a
     * name filter; picking a tag switches back to the store list filtered by that tag.
     */
    private void mostraTipos() {
    	findViewById(R.id.bt_lojas_nome).setSelected(false);
    	findViewById(R.id.bt_lojas_tipo).setSelected(true);

        Cursor c;
        
        // For an English locale, nome_en is shown unless it is NULL or the text 'null', in which
        // case nome is used; e.g. nome_en 'null' and nome 'Moda' shows MODA. The alias keeps the
        // column name nome, so binder and index work unchanged.
        if ( "eng".equals(Locale.getDefault().getISO3Language()) ) {
	        c = db.getReadableDatabase().query(
	        			"tag",
	        			new String[] { "_id", "ifnull(nullif(nome_en, 'null'), nome) as nome" },
	        			"tipo = ?",
	        			new String[] { tipo },
	        			null,
	        			null,
	        			"nome COLLATE NOCASE"
	        		);
        } else {
        	c = db.getReadableDatabase().query(
		        		"tag",
		        		new String[] { "_id", "nome" },
		        		"tipo = ?",
		        		new String[] { tipo },
		        		null,
		        		null,
		        		"nome COLLATE NOCASE"
		        	);
        }
        
        startManagingCursor(c);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.list_item, c, new String[] { "nome" }, new int[] { R.id.list_item_nome });
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View v, Cursor c, int colId) {
	            
				boolean bound = false;
				
	            if ( colId == c.getColumnIndex("nome") ) {
	            	TextView nome = (TextView) v;
	            	nome.setText(c.getString(colId).toUpperCase());
	            	
	            	bound = true;
	            }
	            
				return bound;
			}
		});

        adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				Cursor c;
				
		        // Matches the search text against the same name expression that is shown, so
		        // English users filter on the names they see.
		        if ( "eng".equals(Locale.getDefault().getISO3Language()) ) {
			        c = db.getReadableDatabase().query(
	    		        		"tag",
	    		        		new String[] { "_id", "ifnull(nullif(nome_en, 'null'), nome) as nome" },
	    		        		"tipo = ? and ifnull(nullif(nome_en, 'null'), nome) like ?",
	    		        		new String[] { tipo, "%"+constraint+"%" },
	    		        		null,
	    		        		null,
	    		        		"nome COLLATE NOCASE"
	    		        );
		        } else {
		        	c = db.getReadableDatabase().query(
				        		"tag",
				        		new String[] { "_id", "nome" },
				        		"tipo = ? and nome like ?",
				        		new String[] { tipo, "%"+constraint+"%" },
				        		null,
				        		null,
				        		"nome COLLATE NOCASE"
				        	);
		        }
		        
		        return c;
			}
		});

        mListLojas.setAdapter(adapter);
        mListLojas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor item = (Cursor) parent.getItemAtPosition(position);
				
				// Switches to the stores of the picked tag; clearing the search box afterwards
				// fires the text watcher, which filters the new store list with an empty text.
				mostraLojas(item.getLong(0));
				((EditText) findViewById(R.id.lojas_busca)).setText("");
			}
		});
        
        createIndex(c, 1);
    }

    /**
     * Walks the cursor once and records, at each change of upper-cased first letter, the letter
     * and the row where it starts; e.g. ABC, ADA, BAR, 7X gives A at 0, B at 2 and # at 3. Tapping
     * a letter scrolls the main list to that row. Relies on the rows being sorted by the same
     * column.
     */
    private void createIndex(Cursor cursor, int column) {
		ArrayList<String> letrasList = new ArrayList<String>();
		final ArrayList<Integer> indexList = new ArrayList<Integer>();

		int pos = 0;
		String letter = "";
		
		cursor.moveToFirst();
    	while ( !cursor.isAfterLast() ) {
    		String currentLetter = cursor.getString(column).substring(0, 1).toUpperCase();
    			
    		// digitos ficam agrupados em "#"
    		try {
    			// The text is one character here, so parsing succeeds only for a digit 0 to 9, and
    			// every name starting with a digit shares one "#" entry.
    			Integer.parseInt(currentLetter);
    			
    			currentLetter = "#";
    		} catch (Exception e) {}

    		// A new entry is added only when the letter differs from the previous row's, so a
    		// letter that reappears later in the order gets a second entry.
    		if ( ! currentLetter.equals(letter) ) {
    			letrasList.add(currentLetter);
    			indexList.add(pos);

    			letter = currentLetter;
    		}
    		
    		// Counts every row, so pos equals the row's position in the list.
    		pos++;

    		cursor.moveToNext();
		}
    	
    	mIndex.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_index, R.id.index_item, letrasList));
    	mIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Offset 0 puts the first row of that letter at the top of the list.
				mListLojas.setSelectionFromTop(indexList.get(position), 0);
			}
		});
	}    
    
}
