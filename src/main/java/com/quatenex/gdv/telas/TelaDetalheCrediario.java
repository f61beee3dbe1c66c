/*
 * Searches a customer's credit accounts by CPF and shows them in an upper table, one row per
 * account, with the payments of the selected row in a lower table. It also opens a dialog to take
 * a new payment. A search can come from the CPF field's Enter key, the Buscar button or an outside
 * call to mostraPagamento, and it builds CrediarioFX rows from the DAO result. Each row already
 * holds its PagamentoFX list, so changing the selection needs no further query. The selection
 * listener fills the payments table, and mostraPagamento re-selects the previous account by id so
 * the lower table is refilled after a reload.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.CrediarioDao;
import com.quatenex.gdv.model.Crediario;
import com.quatenex.gdv.model.Pagamento;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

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
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Crediários de um cliente, buscados pelo CPF, com os pagamentos do crediário selecionado e o
 * recebimento de um novo pagamento.
 */
public class TelaDetalheCrediario extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaDetalheCrediario.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";
    private static final String INPUT_HIGHLIGHT_STYLE = "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR
            + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8px 10px;";
    /**
     * Table colours: the selection bar uses the yellow and its text the dark blue, so the selected
     * row matches the inputs and the headers.
     */
    private static final String TABLE_STYLE = "-fx-base: white; -fx-control-inner-background: white; "
            + "-fx-selection-bar: " + PRIMARY_COLOR + "; -fx-selection-bar-text: " + SECONDARY_COLOR + ";";
    /**
     * Two-digit day and month and a four-digit year, separated by slashes; used for both row types
     * through formataData.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Lido por TelaReceberValorCrediario para saber se a tela ainda existe. */
    TextField txtcpf;
    private TableView<CrediarioFX> tabelaCrediarios;
    /**
     * Its items are replaced, never edited. The selection listener and mostraPagamento each set a
     * fresh list.
     */
    private TableView<PagamentoFX> tabelaPagamentos;

    /** Linha da tabela de crediários; guarda os pagamentos para a tabela de baixo. */
    public static class CrediarioFX {

        private final SimpleObjectProperty<Long> id;
        private final SimpleStringProperty data;
        private final SimpleObjectProperty<BigDecimal> valor;
        private final SimpleObjectProperty<BigDecimal> pago;
        private final SimpleObjectProperty<BigDecimal> saldo;
        /**
         * Filled once in the constructor and handed to the payments table as a copy each time this
         * row is selected.
         */
        private final List<PagamentoFX> pagamentos = new ArrayList<>();

        /**
         * Converts the payments and sums their amounts in one pass, counting a null amount as
         * zero, then derives paid and balance from that sum. Example: value 300.00 with payments
         * 100.00, null and 50.00 gives pago 150.00 and saldo 150.00. A null value counts as 0, so
         * the balance is then minus the amount paid.
         */
        public CrediarioFX(Crediario c) {
            BigDecimal total = c.getValor() != null ? c.getValor() : BigDecimal.ZERO;
            BigDecimal soma = BigDecimal.ZERO;
            for (Pagamento p : c.getPagamentos()) {
                pagamentos.add(new PagamentoFX(p));
                soma = soma.add(p.getValor() != null ? p.getValor() : BigDecimal.ZERO);
            }
            this.id = new SimpleObjectProperty<>(c.getId());
            this.data = new SimpleStringProperty(formataData(c.getData()));
            this.valor = new SimpleObjectProperty<>(total);
            this.pago = new SimpleObjectProperty<>(soma);
            this.saldo = new SimpleObjectProperty<>(total.subtract(soma));
        }

        /**
         * There are no idProperty-style methods, so PropertyValueFactory reads these getters by
         * the names given in createLayout ("id", "data", "valor", "pago", "saldo"). Renaming a
         * getter leaves its column blank.
         */
        public Long getId() { return id.get(); }
        public String getData() { return data.get(); }
        public BigDecimal getValor() { return valor.get(); }
        public BigDecimal getPago() { return pago.get(); }
        public BigDecimal getSaldo() { return saldo.get(); }
        public List<PagamentoFX> getPagamentos() { return pagamentos; }
    }

    /** Linha da tabela de pagamentos. */
    public static class PagamentoFX {

        private final SimpleStringProperty data;
        private final SimpleObjectProperty<BigDecimal> valor;

        /**
         * A null date shows as "-" and a null amount as zero, so the value column gets a number
         * for every payment.
         */
        public PagamentoFX(Pagamento p) {
            this.data = new SimpleStringProperty(formataData(p.getData()));
            this.valor = new SimpleObjectProperty<>(p.getValor() != null ? p.getValor() : BigDecimal.ZERO);
        }

        /**
         * Read by the "data" and "valor" columns of the payments table through
         * PropertyValueFactory.
         */
        public String getData() { return data.get(); }
        public BigDecimal getValor() { return valor.get(); }
    }

    /** Abre a tela vazia; o crediário aparece depois de buscar um CPF. */
    public TelaDetalheCrediario() {
        setTitle("Crediário - Detalhes e Pagamentos");
        // Without the icon resource the window keeps the platform's default icon.
        ImageView icone = getImageView("/img/easy_icon.png");
        if (icone != null) {
            getIcons().add(icone.getImage());
        }
        // createLayout has to run here, because it creates txtcpf and both tables that
        // mostraPagamento and the selection listener use.
        setScene(new Scene(createLayout()));

        // Sized from the primary screen's usable area: a 1920 by 1040 area gives a 1344 by 832
        // window.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        setWidth(screenBounds.getWidth() * 0.70);
        setHeight(screenBounds.getHeight() * 0.80);
        centerOnScreen();
    }

    private VBox createLayout() {
        Label titleLabel = new Label("CREDIÁRIO DO CLIENTE");
        titleLabel.setStyle("-fx-font-size: 16px; " + LABEL_STYLE_DARK);

        Label cpfLabel = new Label("CPF do Cliente:");
        cpfLabel.setStyle(LABEL_STYLE_DARK);
        txtcpf = new TextField();
        txtcpf.setPromptText("Ex: 123.456.789-00");
        txtcpf.setStyle(INPUT_HIGHLIGHT_STYLE);
        txtcpf.setMinHeight(35);
        // Enter in the CPF field searches just like the button, and surrounding spaces are dropped
        // before the query.
        txtcpf.setOnAction(e -> mostraPagamento(txtcpf.getText().trim()));

        Button btnBuscar = createStyledButton("Buscar", "/img/easy_search.png");
        btnBuscar.setOnAction(e -> mostraPagamento(txtcpf.getText().trim()));

        HBox buscaBox = new HBox(10, cpfLabel, txtcpf, btnBuscar);
        buscaBox.setAlignment(Pos.CENTER_LEFT);
        // Only the CPF field stretches, so the label and the button keep their natural width.
        HBox.setHgrow(txtcpf, Priority.ALWAYS);

        tabelaCrediarios = new TableView<>();
        // Columns share the table's width, so no horizontal scroll bar appears.
        tabelaCrediarios.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabelaCrediarios.setPlaceholder(new Label("Informe o CPF do cliente e clique em Buscar."));
        tabelaCrediarios.setStyle(TABLE_STYLE);
        // The property names must match CrediarioFX getters; the monetary columns render their
        // BigDecimal values through MonetaryUtils.
        tabelaCrediarios.getColumns().addAll(List.of(
                criarColuna("ID", "id"),
                criarColuna("Data", "data"),
                criarColunaMonetaria("Valor", "valor"),
                criarColunaMonetaria("Pago", "pago"),
                criarColunaMonetaria("Saldo", "saldo")));
        estilizaCabecalhos(tabelaCrediarios);

        tabelaPagamentos = new TableView<>();
        tabelaPagamentos.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabelaPagamentos.setPlaceholder(new Label("Nenhum pagamento para o crediário selecionado."));
        tabelaPagamentos.setStyle(TABLE_STYLE);
        tabelaPagamentos.getColumns().addAll(List.of(
                criarColuna("Data", "data"),
                criarColunaMonetaria("Valor", "valor")));
        estilizaCabecalhos(tabelaPagamentos);

        // Each selection change replaces the payments list with a copy of the row's own list. A
        // cleared selection (null), which also happens when mostraPagamento replaces the items,
        // empties it.
        tabelaCrediarios.getSelectionModel().selectedItemProperty().addListener((obs, antigo, novo) ->
                tabelaPagamentos.setItems(novo == null ? FXCollections.observableArrayList()
                        : FXCollections.observableArrayList(novo.getPagamentos())));

        Label pagamentosLabel = new Label("Pagamentos do crediário selecionado:");
        pagamentosLabel.setStyle(LABEL_STYLE_DARK);

        Button btnReceber = createStyledButton("Receber Pagamento", "/img/easy_check.png");
        btnReceber.setOnAction(e -> receberPagamento());
        HBox bottomBox = new HBox(btnReceber);
        bottomBox.setAlignment(Pos.CENTER_RIGHT);

        // Both tables share the spare height, while the title, search row, label and button keep
        // their own.
        VBox mainLayout = new VBox(10, titleLabel, buscaBox, tabelaCrediarios, pagamentosLabel, tabelaPagamentos, bottomBox);
        mainLayout.setPadding(new Insets(15));
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        VBox.setVgrow(tabelaCrediarios, Priority.ALWAYS);
        VBox.setVgrow(tabelaPagamentos, Priority.ALWAYS);
        return mainLayout;
    }

    private void receberPagamento() {
        // Acts on the row selected right now; without one, only a warning is shown and no dialog
        // opens.
        CrediarioFX selecionado = tabelaCrediarios.getSelectionModel().getSelectedItem();
        if (selecionado == null) {
            new Alert(Alert.AlertType.WARNING, "Selecione um crediário.", ButtonType.OK).showAndWait();
            return;
        }
        // showAndWait blocks here until the payment dialog is closed, and the account id is passed
        // as text.
        TelaReceberValorCrediario tela = new TelaReceberValorCrediario(this, true, this);
        tela.setCrediarioID(String.valueOf(selecionado.getId()));
        tela.showAndWait();
    }

    /**
     * Mostra os crediários do CPF informado, mantendo selecionado o crediário que já estava.
     */
    public void mostraPagamento(String cpf) {
        // Writes the CPF back into the field, so a call from another window also shows which
        // customer is listed.
        txtcpf.setText(cpf);
        // The previous id must be read before setItems, which clears the selection.
        CrediarioFX anterior = tabelaCrediarios.getSelectionModel().getSelectedItem();
        Long idAnterior = anterior != null ? anterior.getId() : null;

        ObservableList<CrediarioFX> data = FXCollections.observableArrayList();
        // A new DAO is used for each search. On any exception the rows built so far are kept, and
        // the placeholder reports the error instead of an empty result.
        try {
            for (Crediario c : new CrediarioDao().listaPorCpf(cpf)) {
                data.add(new CrediarioFX(c));
            }
            // This text appears only when the search succeeded and returned no accounts.
            tabelaCrediarios.setPlaceholder(new Label("Nenhum crediário encontrado para este CPF."));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro ao carregar crediários do CPF " + cpf, e);
            tabelaCrediarios.setPlaceholder(new Label("Erro ao carregar os crediários."));
        }
        tabelaCrediarios.setItems(data);
        // Cleared explicitly so no payments from the old list stay visible when nothing gets
        // re-selected.
        tabelaPagamentos.setItems(FXCollections.observableArrayList());

        // Re-selects the row with the previously selected id if it is still in the new list.
        // Selecting it fires the listener, which refills the payments table with the freshly
        // loaded payments. Example: with account 7 selected, a reload after a change selects
        // account 7 again with its new pago and saldo.
        data.stream().filter(c -> idAnterior != null && Objects.equals(c.getId(), idAnterior)).findFirst()
                .ifPresent(c -> tabelaCrediarios.getSelectionModel().select(c));
    }

    /**
     * Shared by both row classes; a null date becomes "-".
     */
    private static String formataData(LocalDate data) {
        return data != null ? DATE_FORMATTER.format(data) : "-";
    }

    /**
     * Generic so one helper builds columns for both row types; each cell reads the getter named by
     * prop on its row through PropertyValueFactory.
     */
    private <S, T> TableColumn<S, T> criarColuna(String titulo, String prop) {
        TableColumn<S, T> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        return col;
    }

    private <S> TableColumn<S, BigDecimal> criarColunaMonetaria(String titulo, String prop) {
        TableColumn<S, BigDecimal> col = criarColuna(titulo, prop);
        // Cells are reused while scrolling, so updateItem calls super first and clears the text
        // for empty or null cells.
        col.setCellFactory(tc -> new TableCell<S, BigDecimal>() {
            @Override
            protected void updateItem(BigDecimal item, boolean empty) {
                super.updateItem(item, empty);
                setText(empty || item == null ? null : MonetaryUtils.formatCurrency(item));
                setAlignment(Pos.CENTER_RIGHT);
            }
        });
        return col;
    }

    /**
     * Styles only the columns already added, so it must be called after the columns are set.
     */
    private void estilizaCabecalhos(TableView<?> tabela) {
        tabela.getColumns().forEach(col -> col.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";"
                + "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-alignment: CENTER;"));
    }

    /**
     * When the icon cannot be loaded, getImageView returns null and the button shows text only.
     */
    private Button createStyledButton(String text, String imagePath) {
        Button button = new Button(text, getImageView(imagePath));
        button.setStyle("-fx-background-color: " + SECONDARY_COLOR + "; -fx-text-fill: white; -fx-font-weight: bold; "
                + "-fx-font-size: 13px; -fx-background-radius: 5; -fx-padding: 8 15 8 15;");
        button.setMinHeight(35);
        // Slight fade on hover as visual feedback; the opacity is restored when the pointer
        // leaves.
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }

    private ImageView getImageView(String path) {
        // Try-with-resources closes the stream after Image has read it. A missing resource or a
        // load error returns null and is logged only at FINE.
        try (InputStream is = getClass().getResourceAsStream(path)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "Imagem não carregada: " + path, e);
        }
        return null;
    }
}
