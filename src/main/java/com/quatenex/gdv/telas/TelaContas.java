/*
 * Shows accounts payable and receivable in two tabs. Each tab holds a TableView of ContaFX rows
 * built from the Conta objects ContaDao returns for the type "PAGAR" or "RECEBER". Both tables
 * live in static fields, so other screens can trigger a reload through the public static methods
 * without a window reference. Each call queues a task on the JavaFX thread that queries the DAO
 * and replaces that table's items. The constructor creates both tables, sizes the window to part
 * of the screen and queues the first load of each.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.ContaDao;
import com.quatenex.gdv.model.Conta;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Janela com as contas a pagar e a receber, cada tipo na sua aba.
 */
public class TelaContas extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaContas.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    /**
     * A single formatter serves every row; DateTimeFormatter is immutable and can be shared.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Static so the refresh methods can reach them; each new window replaces them.
     */
    private static TableView<ContaFX> tabelaPagar;
    private static TableView<ContaFX> tabelaReceber;

    /**
     * Linha das tabelas de contas, já formatada para exibição.
     */
    public static class ContaFX {

        private final SimpleStringProperty titulo;
        private final SimpleStringProperty docNumero;
        private final SimpleStringProperty valor;
        private final SimpleStringProperty vencimento;
        private final SimpleStringProperty parcelas;
        private final SimpleStringProperty cedente;
        private final SimpleStringProperty status;

        /**
         * All conversion to text happens once, here. valor goes through
         * MonetaryUtils.formatCurrency, a missing vencimento or parcelas becomes "-", and the
         * other fields are copied unchanged.
         */
        public ContaFX(Conta c) {
            this.titulo = new SimpleStringProperty(c.getTitulo());
            this.docNumero = new SimpleStringProperty(c.getDocNumero());
            this.valor = new SimpleStringProperty(MonetaryUtils.formatCurrency(c.getValor()));
            this.vencimento = new SimpleStringProperty(c.getVencimento() != null ? DATE_FORMATTER.format(c.getVencimento()) : "-");
            this.parcelas = new SimpleStringProperty(c.getParcelas() != null ? String.valueOf(c.getParcelas()) : "-");
            this.cedente = new SimpleStringProperty(c.getCedente());
            this.status = new SimpleStringProperty(c.getStatus());
        }

        /**
         * PropertyValueFactory finds these getters from the names given in criarColuna; for
         * example, "docNumero" is read through getDocNumero. Renaming either side leaves that
         * column blank.
         */
        public String getTitulo() { return titulo.get(); }
        public String getDocNumero() { return docNumero.get(); }
        public String getValor() { return valor.get(); }
        public String getVencimento() { return vencimento.get(); }
        public String getParcelas() { return parcelas.get(); }
        public String getCedente() { return cedente.get(); }
        public String getStatus() { return status.get(); }
    }

    /**
     * Builds the window and queues the first load of both tables.
     */
    public TelaContas() {
        setTitle("Contas a Pagar e a Receber");

        // Overwriting the static fields means that once a second window opens, refreshes reach
        // only the newest one.
        tabelaPagar = criarTabela("Nenhuma conta a pagar.");
        tabelaReceber = criarTabela("Nenhuma conta a receber.");

        Tab abaPagar = new Tab("Contas a Pagar", tabelaPagar);
        Tab abaReceber = new Tab("Contas a Receber", tabelaReceber);
        TabPane abas = new TabPane(abaPagar, abaReceber);
        // Tabs cannot be closed, so both tables always stay reachable.
        abas.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        Label titleLabel = new Label("CONTAS");
        titleLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");

        VBox layout = new VBox(10, titleLabel, abas);
        layout.setPadding(new Insets(15));
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        VBox.setVgrow(abas, Priority.ALWAYS);
        setScene(new Scene(layout));

        // Uses 70% of the width and 80% of the height of the primary screen's usable area. For
        // example, a 1920x1040 area gives a 1344x832 window.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        setWidth(screenBounds.getWidth() * 0.70);
        setHeight(screenBounds.getHeight() * 0.80);
        centerOnScreen();

        // Both loads go through runLater, so they run after the constructor returns, and each
        // table shows its placeholder until its data arrives.
        mostrarContasPagar();
        mostrarContasReceber();
    }

    private static TableView<ContaFX> criarTabela(String vazio) {
        TableView<ContaFX> tabela = new TableView<>();
        // The constrained policy shares the table's width among the seven columns instead of
        // adding a horizontal scroll bar.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setPlaceholder(new Label(vazio));
        tabela.setStyle("-fx-base: white; -fx-control-inner-background: white; "
                + "-fx-selection-bar: " + PRIMARY_COLOR + "; "
                + "-fx-selection-bar-text: " + SECONDARY_COLOR + ";");
        tabela.getColumns().add(criarColuna("Título", "titulo"));
        tabela.getColumns().add(criarColuna("Doc N°", "docNumero"));
        tabela.getColumns().add(criarColuna("Valor", "valor"));
        tabela.getColumns().add(criarColuna("Vencimento", "vencimento"));
        tabela.getColumns().add(criarColuna("Parcelas", "parcelas"));
        tabela.getColumns().add(criarColuna("Cedente", "cedente"));
        tabela.getColumns().add(criarColuna("Status", "status"));
        return tabela;
    }

    private static TableColumn<ContaFX, String> criarColuna(String titulo, String prop) {
        TableColumn<ContaFX, String> col = new TableColumn<>(titulo);
        // The property name given here must match a ContaFX getter.
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setStyle("-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;");
        return col;
    }

    /**
     * Recarrega a tabela de contas a pagar; não faz nada se nenhuma tela foi criada.
     */
    public static void mostrarContasPagar() {
        // The table field is read when the queued task runs, not when this method is called.
        Platform.runLater(() -> carregar(tabelaPagar, "PAGAR"));
    }

    /**
     * Recarrega a tabela de contas a receber; não faz nada se nenhuma tela foi criada.
     */
    public static void mostrarContasReceber() {
        Platform.runLater(() -> carregar(tabelaReceber, "RECEBER"));
    }

    /**
     * Builds a new list and replaces the table's items with it, rather than editing the current
     * rows. If anything throws, the error is logged and the table shows the rows converted before
     * the failure, or none if the query itself failed.
     */
    private static void carregar(TableView<ContaFX> tabela, String tipo) {
        if (tabela == null) {
            return;
        }
        ObservableList<ContaFX> data = FXCollections.observableArrayList();
        try {
            for (Conta c : new ContaDao().listaContas(tipo)) {
                data.add(new ContaFX(c));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao carregar contas.", e);
        }
        tabela.setItems(data);
    }
}
