/*
 * STAND-IN for the main system that receives the offline orders (the real one can't be had here).
 * JDK only. Start it with:  java stubs/ReceptorPedidos.java [porta]   (default port 8099)
 * and point the program at it with -Dgdv.sincronizacao.url=http://localhost:8099/pedidos
 *
 * It accepts POSTed orders: a JSON object with an "id" and an "itens" array gets 201 and is
 * logged (id, number of items, total); anything else gets 400.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReceptorPedidos {

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8099;
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
        servidor.createContext("/", ReceptorPedidos::recebe);
        servidor.start();
        System.out.println("Receptor de pedidos ouvindo em http://localhost:" + porta + "/pedidos");
    }

    private static void recebe(HttpExchange troca) throws IOException {
        int codigo;
        String resposta;
        try {
            if (!"POST".equals(troca.getRequestMethod())) {
                throw new IllegalArgumentException("use POST");
            }
            Object json = new Leitor(new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).documento();
            if (!(json instanceof Map) || ((Map<?, ?>) json).get("id") == null || !(((Map<?, ?>) json).get("itens") instanceof List)) {
                throw new IllegalArgumentException("pedido sem id ou sem itens");
            }
            Map<?, ?> pedido = (Map<?, ?>) json;
            System.out.println("Pedido recebido: id=" + pedido.get("id") + " itens=" + ((List<?>) pedido.get("itens")).size()
                    + " total=" + pedido.get("total"));
            codigo = 201;
            resposta = "{\"recebido\":" + pedido.get("id") + "}";
        } catch (RuntimeException e) {
            System.out.println("Pedido recusado: " + e.getMessage());
            codigo = 400;
            resposta = "{\"erro\":\"" + String.valueOf(e.getMessage()).replace("\"", "'") + "\"}";
        }
        byte[] corpo = resposta.getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json");
        troca.sendResponseHeaders(codigo, corpo.length);
        try (OutputStream os = troca.getResponseBody()) {
            os.write(corpo);
        }
    }

    /** Minimal JSON reader: objects, arrays, strings, numbers, true, false, null. */
    private static final class Leitor {
        private final String texto;
        private int pos;

        Leitor(String texto) {
            this.texto = texto;
        }

        Object documento() {
            Object valor = valor();
            espacos();
            if (pos != texto.length()) {
                throw new IllegalArgumentException("JSON inválido na posição " + pos);
            }
            return valor;
        }

        private Object valor() {
            espacos();
            if (pos >= texto.length()) {
                throw new IllegalArgumentException("JSON incompleto");
            }
            char c = texto.charAt(pos);
            if (c == '{') {
                Map<String, Object> objeto = new LinkedHashMap<>();
                pos++;
                if (!consome('}')) {
                    do {
                        espacos();
                        String chave = texto();
                        espera(':');
                        objeto.put(chave, valor());
                    } while (consome(','));
                    espera('}');
                }
                return objeto;
            }
            if (c == '[') {
                List<Object> lista = new ArrayList<>();
                pos++;
                if (!consome(']')) {
                    do {
                        lista.add(valor());
                    } while (consome(','));
                    espera(']');
                }
                return lista;
            }
            if (c == '"') {
                return texto();
            }
            for (String literal : new String[]{"true", "false", "null"}) {
                if (texto.startsWith(literal, pos)) {
                    pos += literal.length();
                    return literal.equals("null") ? null : Boolean.valueOf(literal);
                }
            }
            int inicio = pos;
            while (pos < texto.length() && "+-0123456789.eE".indexOf(texto.charAt(pos)) >= 0) {
                pos++;
            }
            if (inicio == pos) {
                throw new IllegalArgumentException("JSON inválido na posição " + pos);
            }
            String numero = texto.substring(inicio, pos);
            return numero.matches("-?\\d+") ? (Object) Long.valueOf(numero) : Double.valueOf(numero);
        }

        private String texto() {
            if (pos >= texto.length() || texto.charAt(pos) != '"') {
                throw new IllegalArgumentException("texto esperado na posição " + pos);
            }
            StringBuilder sb = new StringBuilder();
            pos++;
            while (pos < texto.length() && texto.charAt(pos) != '"') {
                char c = texto.charAt(pos++);
                if (c == '\\') {
                    char esc = texto.charAt(pos++);
                    if (esc == 'u') {
                        sb.append((char) Integer.parseInt(texto.substring(pos, pos + 4), 16));
                        pos += 4;
                    } else {
                        sb.append(esc == 'n' ? '\n' : esc == 't' ? '\t' : esc == 'r' ? '\r' : esc == 'b' ? '\b' : esc == 'f' ? '\f' : esc);
                    }
                } else {
                    sb.append(c);
                }
            }
            espera('"');
            return sb.toString();
        }

        private void espacos() {
            while (pos < texto.length() && Character.isWhitespace(texto.charAt(pos))) {
                pos++;
            }
        }

        private boolean consome(char c) {
            espacos();
            if (pos < texto.length() && texto.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void espera(char c) {
            if (!consome(c)) {
                throw new IllegalArgumentException("'" + c + "' esperado na posição " + pos);
            }
        }
    }
}
