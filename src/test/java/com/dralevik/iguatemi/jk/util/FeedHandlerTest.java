/*
 * Reads two RSS feeds through FeedHandler.readFeed from localhost:8080. From the first feed it
 * checks the title, link, description, creator and content of the first item. From the second feed
 * it checks the toString text of the second item.
 */
package com.dralevik.iguatemi.jk.util;

import static org.junit.Assert.assertEquals;

import com.dralevik.iguatemi.jk.phone.App;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedHandlerTest {

	@Test
	public void readsItemsWithNamespacedElements() throws Exception {
		App.servidor(true);
		List<FeedItem> itens = FeedHandler.readFeed("http://localhost:8080/facebook.rss");
		assertEquals(2, itens.size());
		FeedItem item = itens.get(0);
		assertEquals("Natal no JK|http://localhost:8080/facebook/natal.html|A decoração de Natal chegou.|Iguatemi JK",
				item.title + "|" + item.link + "|" + item.description + "|" + item.creator);
		assertEquals("<p>A decoração de Natal chegou ao shopping.</p>", item.content);
		// Expected as the creator, a colon, the text and two newlines.
		assertEquals("iguatemijk: Bom dia!\n\n", FeedHandler.readFeed("http://localhost:8080/twitter.rss").get(1).toString());
	}
}
