/*
 * Runs on a daemon thread started by iniciar. run first builds the list of pending orders together
 * with a display row for each one, then sends the orders one at a time, updating a row and the
 * progress bar after each send. The threads share the volatile abortado flag, which abortar sets
 * from outside, and each table update hands the JavaFX thread a fresh list through
 * Platform.runLater.
 */
package com.quatenex.gdv.utilitarios;

import com.quatenex.gdv.adapters.ClienteJsonAdapter;
import com.quatenex.gdv.adapters.PedidoJsonAdapter;
import com.quatenex.gdv.adapters.ProdutoJsonAdapter;
import com.quatenex.gdv.adapters.VendedorJsonAdapter;
import com.quatenex.gdv.controller.PedidoDao;
import com.quatenex.gdv.model.Cliente;
import com.quatenex.gdv.model.Pedido;
import com.quatenex.gdv.model.Produto;
import com.quatenex.gdv.model.Vendedor;
import com.quatenex.gdv.telas.TelaSincronizacaoPedidosRemoto;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;

/**
 * Envia ao sistema principal os pedidos pendentes (todos menos CANCELADO e FATURADO), um POST em
 * JSON por pedido, para a URL da propriedade de sistema {@value #PROPRIEDADE_URL}. Cada linha da
 * tela de sincronização recebe ENVIADO ou FALHOU, e a barra termina em 1.0 quando todos foram
 * enviados ou negativa quando algum falhou.
 */
public class SincronizadorPedidos implements Runnable {

    public static final String PROPRIEDADE_URL = "gdv.sincronizacao.url";

    private static final Logger LOGGER = Logger.getLogger(SincronizadorPedidos.class.getName());

    /**
     * The adapters are registered for each type's hierarchy, so subclasses of these entities are
     * also serialized by the custom adapters.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Pedido.class, new PedidoJsonAdapter())
            .registerTypeHierarchyAdapter(Cliente.class, new ClienteJsonAdapter())
            .registerTypeHierarchyAdapter(Vendedor.class, new VendedorJsonAdapter())
            .registerTypeHierarchyAdapter(Produto.class, new ProdutoJsonAdapter())
            .create();
    /**
     * The 10-second connect timeout is separate from the 30-second limit set on each request in
     * envia.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final TelaSincronizacaoPedidosRemoto tela;
    /**
     * The flag is volatile so that a write from another thread is seen by the sending loop without
     * locking.
     */
    private volatile boolean abortado = false;

    public SincronizadorPedidos(TelaSincronizacaoPedidosRemoto tela) {
        this.tela = tela;
    }

    /** Começa o envio em uma thread própria. */
    public void iniciar() {
        // A daemon thread does not keep the JVM alive when the program closes in the middle of a
        // send.
        Thread thread = new Thread(this, "SincronizadorPedidos");
        thread.setDaemon(true);
        thread.start();
    }

    /** Interrompe o envio: nem o pedido em curso muda mais a tela. */
    public void abortar() {
        abortado = true;
    }

    @Override
    public void run() {
        // The URL is read once per run. If it is unset, every envia returns false, every row
        // becomes FALHOU and the bar ends at -1.0.
        String url = System.getProperty(PROPRIEDADE_URL);
        List<Pedido> pendentes = new ArrayList<>();
        List<String[]> linhas = new ArrayList<>();
        for (Pedido p : new PedidoDao().listaPedidos()) {
            // A null status counts as PENDENTE, and the status is uppercased so that "faturado" is
            // excluded too.
            String status = p.getStatus() != null ? p.getStatus().toUpperCase() : "PENDENTE";
            if (!"CANCELADO".equals(status) && !"FATURADO".equals(status)) {
                pendentes.add(p);
                // Each row holds id, client and status. Index i of linhas matches index i of
                // pendentes, and element 2 is overwritten with the result.
                linhas.add(new String[]{String.valueOf(p.getId()), nomeDoCliente(p), status});
            }
        }
        boolean falhou = false;
        for (int i = 0; i < pendentes.size() && !abortado; i++) {
            boolean enviado = envia(url, pendentes.get(i));
            // The flag is checked again after the send, which can take up to 30 seconds; an abort
            // during the send leaves that row and the progress bar unchanged.
            if (abortado) {
                break;
            }
            // The |= keeps falhou true once any order has failed.
            falhou |= !enviado;
            linhas.get(i)[2] = enviado ? "ENVIADO" : "FALHOU";
            // Each runLater gets its own list, but the String[] rows inside it are shared with
            // this thread.
            List<String[]> copia = new ArrayList<>(linhas);
            Platform.runLater(() -> tela.atualizarTabela(FXCollections.observableArrayList(copia)));
            // Below 1.0 until the end: only the final value says whether every order went.
            TelaSincronizacaoPedidosRemoto.setProgress((i + 1.0) / (pendentes.size() + 1.0));
        }
        // With 3 pending orders the bar goes 0.25, 0.5 and 0.75, then 1.0 or -1.0. With none
        // pending the loop is skipped and the bar goes straight to 1.0.
        if (!abortado) {
            TelaSincronizacaoPedidosRemoto.setProgress(falhou ? -1.0 : 1.0);
        }
    }

    /**
     * Returns true only for a 2xx status, since integer division gives 204/100 = 2 but 301/100 =
     * 3. The response body is discarded, and any exception, a timeout included, gives false.
     */
    private boolean envia(String url, Pedido pedido) {
        if (url == null || url.isBlank()) {
            LOGGER.log(Level.WARNING, "Propriedade {0} não definida: pedido {1} não enviado.", new Object[]{PROPRIEDADE_URL, pedido.getId()});
            return false;
        }
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(pedido)))
                    .build();
            int codigo = http.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            LOGGER.log(Level.INFO, "Pedido {0} enviado: HTTP {1}", new Object[]{pedido.getId(), codigo});
            return codigo / 100 == 2;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Falha ao enviar o pedido " + pedido.getId(), e);
            return false;
        }
    }

    /** O mesmo nome que a tela mostra: nome fantasia, ou apelido, ou N/D. */
    private static String nomeDoCliente(Pedido p) {
        // A client that is a company with a trade name gives that name uppercased; otherwise its
        // apelido is uppercased, and "N/D" is returned when that is null too.
        if (p.getCliente() == null) {
            return "N/D";
        }
        String nome = p.getCliente().getPessoaJuridica() != null && p.getCliente().getPessoaJuridica().getNomeFantasia() != null
                ? p.getCliente().getPessoaJuridica().getNomeFantasia() : p.getCliente().getApelido();
        return nome != null ? nome.toUpperCase() : "N/D";
    }
}
