/*
 * Builds a three-level lookup table for URIHandler: the key blb maps to a table keyed by read,
 * reset, bible and search. Each of those maps path strings to a HandlerHolder made with the same
 * handler and a code, e.g. blb, then read, then /view/ gives code 5.
 */
package app.reader;

import java.util.HashMap;

import org.zendalin.blb.URIHandler;

public final class UriRoutes extends HashMap {
	public final URIHandler handler;

	public UriRoutes(URIHandler uriHandler) {
		super();
		this.handler = uriHandler;

		URIHandler routeHandler = this.handler;

		/// "/logs/",    "/view/",   "/send/"
		BookAbbreviations read = new BookAbbreviations(0);
		read.put("/logs/", new HandlerHolder());
		read.put("/view/", new HandlerHolder(routeHandler, 5));
		read.put("/send/", new HandlerHolder(routeHandler, 4));

		/// "/dbrp/",    "/bibles/",  "/app/"
		BookAbbreviations reset = new BookAbbreviations(0);
		reset.put("/dbrp/", new HandlerHolder(routeHandler, 1));
		reset.put("/bibles/", new HandlerHolder(routeHandler, 0));
		reset.put("/app/", new HandlerHolder(routeHandler, 2));

		/// "/goto/"
		BookAbbreviations bible = new BookAbbreviations(0);
		// /goto/ is registered under both bible and search with code 3, so either route reaches
		// the same handler.
		bible.put("/goto/", new HandlerHolder(routeHandler, 3));

		/// "/goto/"
		BookAbbreviations search = new BookAbbreviations(0);
		search.put("/goto/", new HandlerHolder(routeHandler, 3));

		BookAbbreviations routes = new BookAbbreviations(0);
		routes.put("read", read);
		routes.put("reset", reset);
		routes.put("bible", bible);
		routes.put("search", search);

		this.put("blb", routes);
	}
}
