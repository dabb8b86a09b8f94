/*
 * Shows one film's detail screen. onCreate reads the "filme_id" intent extra and loads that film
 * plus today's remaining sessions through ORMLite, then fills the title, trailer thumbnail,
 * showtimes, synopsis, credits and ticket-purchase button. Text with an English variant uses it
 * when the default locale's ISO3 language is "eng" and the variant is neither empty nor the text
 * "null". The inner DownloadImageAsync task fetches the trailer thumbnail off the UI thread,
 * caches it under the app cache directory and posts the bitmap to the ImageView. Back presses go
 * to the HomeGroup view history instead of finishing this activity.
 */
package com.dralevik.iguatemi.jk.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dralevik.iguatemi.jk.db.DbHelper;
import com.dralevik.iguatemi.jk.db.Filme;
import com.dralevik.iguatemi.jk.db.Sessao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FilmeActivity extends Activity {
	
	/**
	 * Loaded once in onCreate and read later by the trailer click listener, which needs the
	 * trailer code.
	 */
	private Filme filme;
	/**
	 * Today's sessions for this film that start after the current minute, filled by the query in
	 * onCreate.
	 */
	private List<Sessao> sessoes;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filme);
        
        // The launching intent must carry extras, since getExtras() is dereferenced directly; a
        // missing "filme_id" key yields 0 from getLong.
        long filmeId = getIntent().getExtras().getLong("filme_id");
        
        DbHelper dbh = new DbHelper(this);
        ConnectionSource connectionSource = new AndroidConnectionSource(dbh);
		try {
			final Dao<Filme, Long> filmeDao = DaoManager.createDao(connectionSource, Filme.class);
			filme = filmeDao.queryForId(filmeId);
	
			Calendar cal = Calendar.getInstance();
			// Zero-padded "HH:mm" so that a text comparison orders like clock times: at 9:05 this
			// gives "09:05", and "14:30" compares greater.
			final String now = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			String dia = "";
			// Turns the weekday into the name of the session column that flags whether a session
			// runs on that day; the query then requires that column to equal "1".
			switch(cal.get(Calendar.DAY_OF_WEEK)){
				case Calendar.SUNDAY: dia = "dom"; break;
				case Calendar.MONDAY: dia = "seg"; break;
				case Calendar.TUESDAY: dia = "ter"; break;
				case Calendar.WEDNESDAY: dia = "qua"; break;
				case Calendar.THURSDAY: dia = "qui"; break;
				case Calendar.FRIDAY: dia = "sex"; break;
				case Calendar.SATURDAY: dia = "sab"; break;
			}
			Dao<Sessao, Long> sessoesDao = DaoManager.createDao(connectionSource, Sessao.class);
			QueryBuilder<Sessao,Long> qb = sessoesDao.queryBuilder();
			// Keeps sessions of this film that run today and start strictly after now, so a
			// session starting in the current minute is left out.
			qb.where().eq("filme_id", filmeId).and().eq(dia,"1").and().gt("horario", now);
			PreparedQuery<Sessao> pq = qb.prepare();
			sessoes = sessoesDao.query(pq);
			
		} catch (SQLException e) {
			e.printStackTrace();
			// On a query failure onCreate stops here, and the screen keeps the bare layout with no
			// text or listeners set.
			return;
		} finally {
			// Runs on success and failure alike; everything the views need is already held in
			// filme and sessoes by this point.
			dbh.close();
		}
		
		TextView titulo = (TextView) findViewById(R.id.filmeTitulo);
		
		// Uses the original title only for English locales and only when it is neither empty nor
		// the text "null"; otherwise the local title is shown, upper-cased either way.
		if("eng".equals(Locale.getDefault().getISO3Language()) 
				&& !"".equals(filme.getTitulo_original()) 
				&& !"null".equals(filme.getTitulo_original())
		)
			titulo.setText(filme.getTitulo_original().toUpperCase());
		else
			titulo.setText(filme.getTitulo().toUpperCase());
		
		//Trailer
		ImageView trailler = (ImageView) findViewById(R.id.filmeTrailler);
		
		// Without a usable trailer code the thumbnail is not loaded and no click listener is
		// added.
		if(!"".equals(filme.getTrailer_codigo()) && !"null".equals(filme.getTrailer_codigo())){
			// params[0] is the thumbnail URL and params[1] the trailer code, which the task uses
			// as the cache file name because every such URL ends in the same "0.jpg".
			new DownloadImageAsync(this, trailler).execute("http://img.youtube.com/vi/"+filme.getTrailer_codigo()+"/0.jpg", filme.getTrailer_codigo());
			
			trailler.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						// Tries the YouTube app scheme first; if starting it throws, for example
						// when nothing handles that scheme, the catch opens the same video as a
						// web URL.
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("vnd.youtube:"+filme.getTrailer_codigo()));
						startActivity(myIntent);
					}catch(Exception e){
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://youtube.com/watch?v="+filme.getTrailer_codigo()));
						startActivity(myIntent);
					}
				}
			});
		}
		
		// Joins the session times with " | ", so ["14:30", "19:00"] shows as the label, a space,
		// then "14:30 | 19:00"; with no sessions only the label and a trailing space remain.
		ArrayList<String> arr = new ArrayList<String>();
		for(Sessao s : sessoes)
			arr.add(s.getHorario());
		TextView horario = (TextView) findViewById(R.id.filmeHorarios);
		horario.setText(getString(R.string.filme_hoje) + " " + TextUtils.join(" | ", arr));
		
		TextView descricao = (TextView) findViewById(R.id.filmeDescricao);
		if("eng".equals(Locale.getDefault().getISO3Language()) 
				&& !"".equals(filme.getSinopse_en()) 
				&& !"null".equals(filme.getSinopse_en())
		)
			descricao.setText(getString(R.string.filme_descricao) + "\n" + filme.getSinopse_en());
		else
			descricao.setText(getString(R.string.filme_descricao) + "\n" + filme.getSinopse());
		
		
		TextView fichaTecnica = (TextView) findViewById(R.id.filmeFichaTecnica);
		fichaTecnica.setText(getString(R.string.filme_ficha_tecnica) + "\n" 
				+ getString(R.string.filme_direcao) + ": " + filme.getDirecao() + "\n"
				+ getString(R.string.filme_duracao) + ": " + filme.getDuracao() + "min\n"
				+ getString(R.string.filme_elenco) + ": " + filme.getElenco());
		
		TextView filme_comprar = (TextView) findViewById(R.id.filmeComprarIngresso);
		final String link_comprar = filme.getLink_comprar();
		
		// The purchase button is removed from the layout when the link is null, empty or the text
		// "null"; otherwise it opens the link in a viewer.
		if(link_comprar == null || "".equals(link_comprar) || "null".equals(link_comprar)){
			filme_comprar.setVisibility(View.GONE);
		}else{
			filme_comprar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(link_comprar));
					startActivity(it);
				}
			});
		}
				
		
    }
	
	@Override
	public void onBackPressed() {
	  // Pops HomeGroup's view history; depends on HomeGroup.group having been set by the hosting
	  // group.
	  HomeGroup.group.back();
	}
	
	/**
	 * Loads a bitmap for an ImageView, first from a file in the "filmes" cache subdirectory and
	 * otherwise by downloading it to that file and decoding the copy on disk.
	 */
	private class DownloadImageAsync extends AsyncTask<String, Void, Bitmap> {
	 
	    Context mContext;
	    ImageView mImageView;
	     
	    public DownloadImageAsync(Context context, ImageView imageView) {
	        this.mContext = context;
	        this.mImageView = imageView;
	    }
	 
	    @Override
	    protected Bitmap doInBackground(String... params) {
	        String imageURL = params[0];
	        File filesDir = mContext.getCacheDir();
	        
	        File dir = new File(filesDir,"filmes");
		    if(!dir.exists()){
		    	dir.mkdir();
		    }
	        File imageFile;
	        // A URL whose last segment is "0.jpg" is cached under params[1]: ".../vi/abc/0.jpg"
	        // with params[1] "abc" becomes "filmes/abc.jpg"; other URLs use their last path
	        // segment as the file name.
	        if( imageURL.substring(imageURL.lastIndexOf("/")+1).equals("0.jpg") ){
	        	imageFile = new File(dir, params[1]+".jpg");
		    }else{
		    	imageFile = new File(dir, imageURL.substring(imageURL.lastIndexOf("/")+1));
		    }
	        
	        Bitmap bitmap = null;
	         
	        // A cached file that fails to decode falls through to the download below, which
	        // overwrites it.
	        if(imageFile.exists())
	        {
	            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
	             
	            if (bitmap != null) {
	                return bitmap;
	            }
	        }
	         
	        try {
	            URL url = new URL(imageURL);
	            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	             
	            imageFile.createNewFile();
	             
	            InputStream inputStream = connection.getInputStream();
	            // FileOutputStream truncates the file, so a partial earlier copy is replaced
	            // rather than appended to.
	            OutputStream outputStream = new FileOutputStream(imageFile);
	            try {
	                byte[] buffer = new byte[1024];
	                int bytesRead = 0;
	                 
	                while ((bytesRead = inputStream.read(buffer)) != -1) {
	                    outputStream.write(buffer, 0, bytesRead);
	                }
	            } finally {
	                // Closes both streams and disconnects even when the copy loop throws.
	                outputStream.close();
	                inputStream.close();
	                connection.disconnect();
	            }
	 
	            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
	             
	            if (bitmap != null) {
	                return bitmap;
	            }
	             
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Any failure ends here with null, and onPostExecute then sets a null bitmap, leaving
	        // the view without an image.
	        return null;
	    }
	     
	    @Override
	    protected void onPostExecute(Bitmap result) {
	        super.onPostExecute(result);
	        // onPostExecute runs on the UI thread, so touching the ImageView here is allowed.
	        mImageView.setImageBitmap(result);
	    } 
	}    
}
