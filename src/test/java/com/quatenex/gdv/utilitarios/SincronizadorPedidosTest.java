/*
 * Drives the remote order sync screen through three runs over the same three seeded orders. The
 * first run has the ReceptorPedidos program running in a separate JVM, the second has nothing
 * listening, and the third has an in-process HTTP server that holds its first reply until the sync
 * is aborted. The target is chosen through the system property
 * SincronizadorPedidos.PROPRIEDADE_URL, set before each screen opens. Results are read from each
 * screen's status column and from the static progress bar, which every opened screen shares.
 */
package com.quatenex.gdv.utilitarios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatenex.gdv.TesteFx;
import com.quatenex.gdv.controller.PedidoDao;
import com.quatenex.gdv.telas.TelaSincronizacaoPedidosRemoto;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SincronizadorPedidosTest {

    @BeforeAll
    static void inicia() throws Exception {
        TesteFx.inicia();
    }

    @Test
    void enviaOsPendentesAoReceptorMarcaFalhaSemEleEParaAoAbortar() throws Exception {
        // The result is discarded; only the call's side effects matter before the rows below are
        // inserted.
        new PedidoDao().listaPedidos();
        TesteFx.sql("INSERT INTO ESTOQUE (QTDEDISPONIVEL, UNIDADE) VALUES (?, ?)", 10, "UN");
        TesteFx.sql("INSERT INTO PRODUTO (DESCRICAO, PRECO, ESTOQUE_ID) VALUES (?, ?, (SELECT MAX(ID) FROM ESTOQUE))", "CABO", 5);
        TesteFx.sql("INSERT INTO CLIENTE (APELIDO, CPF) VALUES (?, ?)", "Maria", "111");
        // Each status gets one order of total 10 with one item of 2 units at 5; the checks below
        // expect two rows on the screen, so the FATURADO order is not listed.
        for (String status : new String[]{"PENDENTE", "SALVO", "FATURADO"}) {
            TesteFx.sql("INSERT INTO PEDIDO (DATA_PEDIDO, TOTAL, STATUS, TIPO_PEDIDO, CLIENTE_ID) VALUES (CURRENT_DATE, ?, ?, ?, (SELECT MAX(ID) FROM CLIENTE))",
                    10, status, "VENDA");
            TesteFx.sql("INSERT INTO ITEM_PEDIDO (QTDE, PRECO_UNITARIO, TOTAL_ITEM, PRODUTO_ID, PEDIDO_ID) VALUES (2, 5, 10, (SELECT MAX(CODIGO) FROM PRODUTO), (SELECT MAX(ID) FROM PEDIDO))");
        }

        int porta;
        // Binding port 0 lets the system pick a free port; the socket closes before the receptor
        // binds that same port.
        try (ServerSocket livre = new ServerSocket(0)) {
            porta = livre.getLocalPort();
        }
        // The working directory two levels up is where the relative path
        // stubs/ReceptorPedidos.java resolves; the java launcher runs that single source file
        // directly, and all its output goes to receptor.log.
        File raiz = new File(System.getProperty("user.dir")).getParentFile().getParentFile();
        File log = new File(System.getProperty("user.dir"), "receptor.log");
        Process receptor = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/ReceptorPedidos.java", String.valueOf(porta)).directory(raiz)
                .redirectErrorStream(true).redirectOutput(log).start();
        try {
            // The receptor prints "ouvindo" only after its server has started, so no order is sent
            // before it listens.
            TesteFx.esperaAte(() -> le(log).contains("ouvindo"));
            System.setProperty(SincronizadorPedidos.PROPRIEDADE_URL, "http://localhost:" + porta + "/pedidos");

            TelaSincronizacaoPedidosRemoto tela = abreTela();
            // A green style marks a finished successful run, after which the progress must be 1.0.
            TesteFx.esperaAte(() -> estilo().contains("green"));
            assertEquals(1.0, TelaSincronizacaoPedidosRemoto.progress.getProgress());
            assertEquals(List.of("ENVIADO", "ENVIADO"), status(tela));
            // Splitting on the marker yields one more piece than there are matches, so two
            // received orders give length 3, minus 1 is 2.
            assertEquals(2, le(log).split("Pedido recebido: ").length - 1);
            // The receptor logs the total as its JSON reader returned it, and an unquoted 10.00
            // would be read as a Double and logged as 10.0. The expected text therefore points to
            // the total arriving as the string 10.00. itens=1 matches the single ITEM_PEDIDO row
            // of each order.
            assertTrue(le(log).contains("itens=1 total=10.00"), le(log));
        } finally {
            receptor.destroy();
            // Waiting for the process to end frees the port before the run without a receptor.
            receptor.waitFor();
        }

        TelaSincronizacaoPedidosRemoto semReceptor = abreTela();
        TesteFx.esperaAte(() -> estilo().contains("red"));
        assertEquals(List.of("FALHOU", "FALHOU"), status(semReceptor));
        // A negative value puts the JavaFX progress bar in its indeterminate state after the
        // failed run.
        assertTrue(TelaSincronizacaoPedidosRemoto.progress.getProgress() < 0);

        // Abortar durante o envio do primeiro pedido: o receptor lento só responde depois.
        CountDownLatch recebido = new CountDownLatch(1);
        // recebido signals that the first request arrived, libera holds the handler until the
        // abort is done, and respondido signals that the late reply went out.
        CountDownLatch libera = new CountDownLatch(1);
        CountDownLatch respondido = new CountDownLatch(1);
        // Counts requests, so the test can show that no second order was sent after the abort.
        AtomicInteger recebidos = new AtomicInteger();
        HttpServer lento = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        lento.createContext("/", troca -> {
            recebidos.incrementAndGet();
            recebido.countDown();
            try {
                libera.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Status 201 with length -1 sends the reply with no body.
            troca.sendResponseHeaders(201, -1);
            troca.close();
            respondido.countDown();
        });
        lento.start();
        try {
            System.setProperty(SincronizadorPedidos.PROPRIEDADE_URL, "http://localhost:" + lento.getAddress().getPort() + "/pedidos");
            TelaSincronizacaoPedidosRemoto abortada = abreTela();
            assertTrue(recebido.await(30, TimeUnit.SECONDS));
            assertEquals("Sincronização abortada.",
                    TesteFx.responde(() -> TesteFx.botao(abortada, "Abortar Sincronização").fire(), ButtonType.OK));
            libera.countDown();
            assertTrue(respondido.await(30, TimeUnit.SECONDS));
            // Gives the sync a moment to react to the late reply before its state is read.
            Thread.sleep(1000);
            assertEquals(0.0, TesteFx.naFx(() -> TelaSincronizacaoPedidosRemoto.progress.getProgress()));
            // The aborted run must leave both orders in their original statuses; sorting makes the
            // check independent of row order.
            assertEquals(List.of("PENDENTE", "SALVO"), status(abortada).stream().sorted().collect(Collectors.toList()));
            assertEquals(1, recebidos.get());
        } finally {
            lento.stop(0);
        }
    }

    /**
     * Each call builds and shows a new screen inside naFx, which starts a new sync run.
     */
    private static TelaSincronizacaoPedidosRemoto abreTela() throws Exception {
        TelaSincronizacaoPedidosRemoto tela = TesteFx.naFx(() -> {
            TelaSincronizacaoPedidosRemoto t = new TelaSincronizacaoPedidosRemoto();
            t.show();
            return t;
        });
        return tela;
    }

    @SuppressWarnings("unchecked")
    private static List<String> status(TelaSincronizacaoPedidosRemoto tela) throws Exception {
        // The status is column index 2 of each String[] row in the TableView that TesteFx.no
        // finds.
        return TesteFx.naFx(() -> ((TableView<String[]>) TesteFx.no(tela, TableView.class)).getItems().stream()
                .map(linha -> linha[2]).collect(Collectors.toList()));
    }

    private static String estilo() {
        try {
            // Returns an empty string on any failure, so the esperaAte condition simply stays
            // false.
            return TesteFx.naFx(() -> TelaSincronizacaoPedidosRemoto.progress.getStyle());
        } catch (Exception e) {
            return "";
        }
    }

    private static String le(File arquivo) {
        try {
            // Returns an empty string while the log cannot be read, for example before the
            // receptor creates it.
            return Files.readString(arquivo.toPath());
        } catch (Exception e) {
            return "";
        }
    }
}
