/*
 * Lists the cash entries returned by LancamentoDao in a table and hands the selected one to
 * TelaEditaLancamento for editing. The table lives in a static field, so the static
 * atualizarTabelasLancamentos can rebuild its rows on the JavaFX thread. It is called by this
 * window's constructor and by other windows, such as the entry dialog after saving. Each
 * Lancamento becomes a LancamentoFX whose getters feed the columns by property name.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.LancamentoDao;
import com.quatenex.gdv.model.Lancamento;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Janela com todos os lançamentos de caixa, de onde o lançamento selecionado pode ser modificado.
 */
public class TelaMasterCaixa extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaMasterCaixa.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";

    /**
     * Two-digit day and month and a four-digit year, plus 24-hour time with seconds; used only by
     * LancamentoFX.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter HOUR_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Static so atualizarTabelasLancamentos can reach it; each new window replaces it, and only
     * the most recently built table is refreshed.
     */
    private static TableView<LancamentoFX> tabela;

    /**
     * Linha da tabela de lançamentos.
     */
    public static class LancamentoFX {

        private final SimpleObjectProperty<Long> id;
        private final SimpleStringProperty data;
        private final SimpleStringProperty hora;
        private final SimpleStringProperty tipo;
        private final SimpleStringProperty descricao;
        private final SimpleObjectProperty<BigDecimal> valor;
        private final SimpleStringProperty responsavel;

        /**
         * Nulls become display values: a missing date or time shows "-" and a missing amount shows
         * 0. Type, description and responsible are copied as they are and may be null, which shows
         * an empty cell.
         */
        public LancamentoFX(Lancamento l) {
            this.id = new SimpleObjectProperty<>(l.getId());
            this.data = new SimpleStringProperty(l.getData() != null ? DATE_FORMATTER.format(l.getData()) : "-");
            this.hora = new SimpleStringProperty(l.getHora() != null ? HOUR_FORMATTER.format(l.getHora()) : "-");
            this.tipo = new SimpleStringProperty(l.getTipo());
            this.descricao = new SimpleStringProperty(l.getDescr());
            this.valor = new SimpleObjectProperty<>(l.getValor() != null ? l.getValor() : BigDecimal.ZERO);
            this.responsavel = new SimpleStringProperty(l.getResponsavel());
        }

        /**
         * These names must match the property strings in createLayout, since PropertyValueFactory
         * falls back to getters when no ...Property() method exists.
         */
        public Long getId() { return id.get(); }
        public String getData() { return data.get(); }
        public String getHora() { return hora.get(); }
        public String getTipo() { return tipo.get(); }
        public String getDescricao() { return descricao.get(); }
        public BigDecimal getValor() { return valor.get(); }
        public String getResponsavel() { return responsavel.get(); }
    }

    /**
     * Builds the window and queues the first load of the table.
     */
    public TelaMasterCaixa() {
        setTitle("Caixa - Lançamentos");
        // createLayout assigns the static table before the refresh below, which would return early
        // while the table is still null.
        setScene(new Scene(createLayout()));

        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        setWidth(screenBounds.getWidth() * 0.70);
        setHeight(screenBounds.getHeight() * 0.80);
        centerOnScreen();

        // Queued with Platform.runLater, so the rows arrive after the constructor returns, even
        // when it runs on the JavaFX thread.
        atualizarTabelasLancamentos();
    }

    /**
     * Returns null when the resource is missing or fails to load, leaving the button with text
     * only.
     */
    private ImageView getImageView(String path) {
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(20);
                view.setFitWidth(20);
                return view;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar imagem: {0}", path);
        }
        return null;
    }

    private VBox createLayout() {
        Label titleLabel = new Label("LANÇAMENTOS DE CAIXA");
        titleLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");

        tabela = new TableView<>();
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setPlaceholder(new Label("Nenhum lançamento encontrado."));
        tabela.setStyle("-fx-base: white; -fx-control-inner-background: white; "
                + "-fx-selection-bar: " + PRIMARY_COLOR + "; "
                + "-fx-selection-bar-text: " + SECONDARY_COLOR + ";");

        // The only column with a custom cell: amounts are rendered by MonetaryUtils and
        // right-aligned.
        TableColumn<LancamentoFX, BigDecimal> valorCol = criarColuna("Valor", "valor", 120);
        valorCol.setCellFactory(tc -> new TableCell<LancamentoFX, BigDecimal>() {
            @Override
            protected void updateItem(BigDecimal item, boolean empty) {
                // Calling super first and clearing the text of empty cells are needed because
                // cells are reused while scrolling.
                super.updateItem(item, empty);
                setText(empty || item == null ? null : MonetaryUtils.formatCurrency(item));
                setAlignment(Pos.CENTER_RIGHT);
            }
        });

        // The property names match LancamentoFX getters. The widths are starting sizes that the
        // constrained resize policy stretches or shrinks to fill the table.
        tabela.getColumns().addAll(
                criarColuna("ID", "id", 60),
                criarColuna("Data", "data", 100),
                criarColuna("Hora", "hora", 90),
                criarColuna("Tipo", "tipo", 90),
                criarColuna("Descrição", "descricao", 260),
                valorCol,
                criarColuna("Responsável", "responsavel", 150));

        tabela.getColumns().forEach(col -> col.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";"
                + "-fx-text-fill: " + SECONDARY_COLOR + ";"
                + "-fx-font-weight: bold;"));

        Button btnModificar = new Button("Modificar Lançamento", getImageView("/img/easy_edit.png"));
        btnModificar.setStyle("-fx-background-color: " + SECONDARY_COLOR + "; -fx-text-fill: white; "
                + "-fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8 15 8 15; -fx-cursor: hand;");
        btnModificar.setOnAction(e -> modificarLancamento());

        HBox buttonBox = new HBox(10, btnModificar);
        buttonBox.setAlignment(Pos.CENTER_RIGHT);

        VBox layout = new VBox(10, titleLabel, tabela, buttonBox);
        layout.setPadding(new Insets(15));
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        VBox.setVgrow(tabela, Priority.ALWAYS);
        return layout;
    }

    private <T> TableColumn<LancamentoFX, T> criarColuna(String titulo, String prop, double largura) {
        TableColumn<LancamentoFX, T> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);
        return col;
    }

    private void modificarLancamento() {
        LancamentoFX selecionado = tabela.getSelectionModel().getSelectedItem();
        // Without a selected row, only a warning is shown.
        if (selecionado == null) {
            new Alert(Alert.AlertType.WARNING, "Selecione um lançamento.", ButtonType.OK).showAndWait();
            return;
        }
        // The edit window is shown first and then filled through the static setData with the id as
        // text, the amount and the description.
        TelaEditaLancamento tela = new TelaEditaLancamento();
        tela.show();
        TelaEditaLancamento.setData(String.valueOf(selecionado.getId()), selecionado.getValor(), selecionado.getDescricao());
    }

    /**
     * Recarrega a tabela de lançamentos, na thread JavaFX; não faz nada se nenhuma tela foi criada.
     */
    public static void atualizarTabelasLancamentos() {
        // Can be called from any thread, because the null check, the query and setItems all run
        // later on the JavaFX thread.
        Platform.runLater(() -> {
            if (tabela == null) {
                return;
            }
            ObservableList<LancamentoFX> data = FXCollections.observableArrayList();
            // A failed query is only logged. The table then gets the rows built before the
            // failure, possibly none, in place of what it showed.
            try {
                for (Lancamento l : new LancamentoDao().listaLancamentos()) {
                    data.add(new LancamentoFX(l));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Erro ao carregar lançamentos.", e);
            }
            // setItems replaces the whole list, so the previous selection is lost on every
            // refresh.
            tabela.setItems(data);
        });
    }
}
