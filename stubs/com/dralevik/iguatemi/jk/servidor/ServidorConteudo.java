/*
 * Stand-in for the mall's content server: serves the paths of R.string.host's url_* strings from a data
 * folder (stubs/data). /check_lojas answers the catalogue's (lojas.json) last-modified time; /route
 * answers a KML LineString from saddr to daddr (a routing service is not rebuilt); any other path is the
 * file of that name, 404 when there is none.
 * Alone: java -cp target/classes com.dralevik.iguatemi.jk.servidor.ServidorConteudo 8080 stubs/data
 */
package com.dralevik.iguatemi.jk.servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServidorConteudo {
	private final HttpServer server;

	public ServidorConteudo(int porta, final File pasta) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange troca) throws IOException {
				String caminho = troca.getRequestURI().getPath();
				String resposta = null;
				byte[] corpo = null;
				if (caminho.equals("/check_lojas")) {
					String data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(pasta, "lojas.json").lastModified()));
					resposta = "{\"cliente\":{\"ultima_atualizacao\":\"" + data + "\"}}";
				} else if (caminho.equals("/route")) {
					resposta = rota(troca.getRequestURI().getQuery());
				} else {
					File arquivo = new File(pasta, caminho);
					if (arquivo.isFile()) {
						corpo = Files.readAllBytes(arquivo.toPath());
					}
				}
				if (resposta != null) {
					corpo = resposta.getBytes("UTF-8");
				}
				if (corpo == null) {
					troca.sendResponseHeaders(404, -1);
				} else {
					troca.sendResponseHeaders(200, corpo.length);
					OutputStream saida = troca.getResponseBody();
					saida.write(corpo);
					saida.close();
				}
				troca.close();
			}
		});
	}

	// saddr=lat,lon&daddr=lat,lon: a straight line, in KML's lon,lat order
	private static String rota(String query) {
		String coordenadas = "";
		for (String parametro : query.split("&")) {
			String[] latLon = parametro.substring(parametro.indexOf('=') + 1).split(",");
			coordenadas += latLon[1] + "," + latLon[0] + ",0 ";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><Placemark>"
				+ "<LineString><coordinates>" + coordenadas.trim() + "</coordinates></LineString></Placemark></Document></kml>";
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new ServidorConteudo(Integer.parseInt(args[0]), new File(args[1])).start();
	}
}
