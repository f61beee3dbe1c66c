package com.quatenex.gdv;

import com.quatenex.gdv.utilitarios.FabricaConexao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Apoio aos testes: banco limpo sob o diretório de trabalho dos testes, a thread JavaFX, os
 * alertas e a busca de nós nas telas. Cada classe de teste roda em uma JVM própria (pom.xml).
 */
public final class TesteFx {

    private static boolean iniciado;

    private TesteFx() {
    }

    /**
     * Apaga o banco (pasta gdv/ do diretório de trabalho, que é target/teste) e inicia o JavaFX.
     */
    public static synchronized void inicia() throws IOException {
        if (iniciado) {
            return;
        }
        Path banco = Path.of(System.getProperty("user.dir"), "gdv");
        if (Files.exists(banco)) {
            try (Stream<Path> arquivos = Files.walk(banco)) {
                arquivos.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(Path.of(System.getProperty("user.home"), "Desktop"));
        Platform.startup(() -> Platform.setImplicitExit(false));
        iniciado = true;
    }

    /** Executa na thread JavaFX e devolve o resultado. */
    public static <T> T naFx(Callable<T> tarefa) throws Exception {
        CompletableFuture<T> futuro = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                futuro.complete(tarefa.call());
            } catch (Throwable t) {
                futuro.completeExceptionally(t);
            }
        });
        return futuro.get(30, TimeUnit.SECONDS);
    }

    public static void naFx(Runnable tarefa) throws Exception {
        naFx(() -> {
            tarefa.run();
            return null;
        });
    }

    /**
     * Dispara a ação na thread JavaFX sem esperar, espera o alerta que ela abre, responde com o
     * botão informado e devolve o texto do alerta.
     */
    public static String responde(Runnable acao, ButtonType resposta) throws Exception {
        Platform.runLater(acao);
        return respondeAlerta(resposta);
    }

    /** Responde ao próximo alerta aberto e devolve o seu texto. */
    public static String respondeAlerta(ButtonType resposta) throws Exception {
        esperaAte(() -> {
            try {
                return naFx(TesteFx::dialogoVisivel) != null;
            } catch (Exception e) {
                return false;
            }
        });
        return naFx(() -> {
            DialogPane dialogo = dialogoVisivel();
            String texto = dialogo.getContentText();
            ((Button) dialogo.lookupButton(resposta)).fire();
            return texto;
        });
    }

    /** O alerta aberto, ou null; só na thread JavaFX. */
    private static DialogPane dialogoVisivel() {
        return Window.getWindows().stream()
                .filter(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null);
    }

    /** Janelas abertas da classe informada. */
    public static <T extends Window> List<T> janelas(Class<T> classe) throws Exception {
        return naFx(() -> Window.getWindows().stream().filter(w -> w.isShowing() && classe.isInstance(w))
                .map(classe::cast).collect(java.util.stream.Collectors.toList()));
    }

    public static void esperaAte(BooleanSupplier condicao) throws InterruptedException {
        long limite = System.currentTimeMillis() + 30_000;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                throw new AssertionError("condição não atendida em 30 s");
            }
            Thread.sleep(100);
        }
    }

    /** Todos os nós abaixo da raiz, incluindo conteúdo de abas, painéis de rolagem e títulos. */
    public static List<Node> nos(Node raiz) {
        List<Node> todos = new ArrayList<>();
        todos.add(raiz);
        if (raiz instanceof ScrollPane && ((ScrollPane) raiz).getContent() != null) {
            todos.addAll(nos(((ScrollPane) raiz).getContent()));
        } else if (raiz instanceof TitledPane && ((TitledPane) raiz).getContent() != null) {
            todos.addAll(nos(((TitledPane) raiz).getContent()));
        } else if (raiz instanceof TabPane) {
            for (Tab aba : ((TabPane) raiz).getTabs()) {
                todos.addAll(nos(aba.getContent()));
            }
        } else if (raiz instanceof Parent) {
            for (Node filho : ((Parent) raiz).getChildrenUnmodifiable()) {
                todos.addAll(nos(filho));
            }
        }
        return todos;
    }

    /** O primeiro nó da classe que atende ao filtro, na tela informada. */
    public static <T extends Node> T no(Stage tela, Class<T> classe, Predicate<T> filtro) {
        return nos(tela.getScene().getRoot()).stream().filter(classe::isInstance).map(classe::cast).filter(filtro)
                .findFirst().orElseThrow(() -> new AssertionError("nó não encontrado: " + classe.getSimpleName()));
    }

    public static <T extends Node> T no(Stage tela, Class<T> classe) {
        return no(tela, classe, n -> true);
    }

    public static Button botao(Stage tela, String texto) {
        return no(tela, Button.class, b -> texto.equals(b.getText()));
    }

    /** Executa uma instrução SQL com parâmetros, direto no banco do programa. */
    public static void sql(String sql, Object... parametros) throws Exception {
        try (Connection conexao = FabricaConexao.getConexao(); PreparedStatement ps = conexao.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            ps.executeUpdate();
        }
    }
}
