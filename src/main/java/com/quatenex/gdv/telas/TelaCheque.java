/*
 * Shows a window listing cheques loaded through Hibernate, newest trade date first, with a second
 * table that describes the selected cheque as a single installment row. The constructor builds the
 * menu and both tables, queues the load with Platform.runLater and attaches a selection listener
 * that fills or clears the detail table. Cheque entities are copied into ChequeFX rows, whose
 * getters PropertyValueFactory reads by name. The detail values are preformatted strings held in
 * DetalheChequeFX. The Arquivo menu opens TelaLancamentoContas preset to RECEBER as a dialog that
 * blocks this window.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.model.Cheque;
import com.quatenex.gdv.utilitarios.HibernateUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.hibernate.Session;

public class TelaCheque extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaCheque.class.getName());

    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";

    /**
     * Brazilian-Portuguese currency format, so 1234.5 renders as "R$ 1.234,50". The money column
     * and the detail row share this instance, and both use it on the FX thread.
     */
    private static final NumberFormat CURRENCY_FORMATTER = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
    /**
     * The pattern gives a two-digit day, a two-digit month and a four-digit year, separated by
     * slashes.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Row holder for the main table. PropertyValueFactory finds no valorProperty()-style methods
     * here, so it falls back to the plain getters named after each column's property string. Each
     * cell therefore reads its value once and does not observe later changes.
     */
    public static class ChequeFX {

        private final SimpleStringProperty id;
        private final SimpleObjectProperty<BigDecimal> valor;
        private final SimpleObjectProperty<LocalDate> data;
        private final SimpleStringProperty banco;
        private final SimpleStringProperty cliente;
        /**
         * mostraChequesRecebidos always passes null here, so the Venda ID cells are blank.
         */
        private final SimpleObjectProperty<Long> vendaId;

        public ChequeFX(String id, BigDecimal valor, LocalDate data, String banco, String cliente, Long vendaId) {
            this.id = new SimpleStringProperty(id);
            this.valor = new SimpleObjectProperty<>(valor);
            this.data = new SimpleObjectProperty<>(data);
            this.banco = new SimpleStringProperty(banco);
            this.cliente = new SimpleStringProperty(cliente);
            this.vendaId = new SimpleObjectProperty<>(vendaId);
        }

        public String getId() {
            return id.get();
        }

        public BigDecimal getValor() {
            return valor.get();
        }

        public LocalDate getData() {
            return data.get();
        }

        public String getBanco() {
            return banco.get();
        }

        public String getCliente() {
            return cliente.get();
        }

        public Long getVendaId() {
            return vendaId.get();
        }
    }

    /**
     * Every value is an already formatted string, so the detail columns need no cell factories.
     */
    public static class DetalheChequeFX {

        private final SimpleStringProperty parcela;
        private final SimpleStringProperty valor;
        private final SimpleStringProperty vencimento;
        private final SimpleStringProperty liquidado;

        public DetalheChequeFX(String parcela, String valor, String vencimento, String liquidado) {
            this.parcela = new SimpleStringProperty(parcela);
            this.valor = new SimpleStringProperty(valor);
            this.vencimento = new SimpleStringProperty(vencimento);
            this.liquidado = new SimpleStringProperty(liquidado);
        }

        public String getParcela() {
            return parcela.get();
        }

        public String getValor() {
            return valor.get();
        }

        public String getVencimento() {
            return vencimento.get();
        }

        public String getLiquidado() {
            return liquidado.get();
        }
    }

    private TableView<ChequeFX> tabela;
    private TableView<DetalheChequeFX> tabelaDetalhes;
    private MenuBar menuBar;
    private MenuItem menuRegistrarCheque;
    private final ChequeDao chequeDao = new ChequeDao();

    /**
     * createLayout runs first because it assigns tabela and tabelaDetalhes, which both the load
     * and the selection listener use. The scene is sized to 70% by 80% of the primary screen's
     * visual bounds.
     */
    public TelaCheque() {
        this.setTitle("Cheques Recebidos (Financeiro)");

        VBox mainLayout = createLayout();

        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        double width = screenBounds.getWidth() * 0.70;
        double height = screenBounds.getHeight() * 0.80;

        this.setScene(new Scene(mainLayout, width, height));

        // The load is queued with runLater, so the listener below is attached before the rows
        // arrive.
        mostraChequesRecebidos();

        // A new selection rebuilds the detail row. A cleared selection, for example when setItems
        // replaces the rows, empties the detail table so it does not show a stale cheque.
        tabela.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {

            if (newVal != null) {
                mostrarDetalhes();
            } else {
                tabelaDetalhes.setItems(FXCollections.emptyObservableList());
            }
        });

        this.setResizable(true);
        this.centerOnScreen();
    }

    private VBox createLayout() {

        menuBar = new MenuBar();
        Menu menuFile = new Menu("Arquivo");

        menuRegistrarCheque = new MenuItem("Registrar Cheque", getImageView("/img/easy_mais.png"));
        menuRegistrarCheque.setOnAction(e -> handleRegistrarCheque());
        menuFile.getItems().add(menuRegistrarCheque);

        menuBar.getMenus().add(menuFile);

        menuBar.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + PRIMARY_COLOR + "; -fx-border-width: 0 0 2 0;");
        menuFile.setStyle("-fx-text-fill: " + SECONDARY_COLOR + ";");
        menuRegistrarCheque.setStyle("-fx-text-fill: " + SECONDARY_COLOR + ";");

        tabela = new TableView<>();
        // With the constrained policy the columns share the table width, and their preferred
        // widths act roughly as proportions.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setPlaceholder(new Label("Nenhum cheque recebido encontrado."));
        tabela.setStyle("-fx-base: white; -fx-control-inner-background: white; -fx-selection-bar: " + PRIMARY_COLOR + "; -fx-selection-bar-text: " + SECONDARY_COLOR + ";");

        // Each property string must match a ChequeFX getter, so "valor" maps to getValor. A name
        // without a matching getter gives blank cells.
        tabela.getColumns().addAll(
                criarColunaMonetaria("Valor", "valor", 120),
                criarColunaData("Data", "data", 100),
                criarColuna("Banco", "banco", 100),
                criarColuna("Cliente", "cliente", 180),
                criarColunaLong("Venda ID", "vendaId", 80),
                criarColuna("N° Cheque", "id", 60)
        );

        tabela.getColumns()
                .forEach(col -> col.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";" + "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-alignment: CENTER;"));

        tabelaDetalhes = new TableView<>();
        tabelaDetalhes.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabelaDetalhes.setPlaceholder(new Label("Detalhes de liquidação."));
        tabelaDetalhes.setStyle("-fx-base: #F5F5F5; -fx-control-inner-background: white;");

        tabelaDetalhes.getColumns().addAll(
                criarDetalheColunaString("Parcela", "parcela", 60),
                criarDetalheColunaString("Valor", "valor", 100),
                criarDetalheColunaString("Vencimento", "vencimento", 100),
                criarDetalheColunaString("Liquidado", "liquidado", 100)
        );

        tabelaDetalhes.getColumns()
                .forEach(col -> col.setStyle("-fx-background-color: #E0E0E0; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-alignment: CENTER;"));

        VBox contentVBox = new VBox(10);
        contentVBox.setPadding(new Insets(15));
        contentVBox.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        contentVBox.getChildren().addAll(
                new Label("LANÇAMENTOS DE CHEQUES") {

                    {
                        setStyle(LABEL_STYLE_DARK);
                    }
                },
                tabela,
                new Label("DETALHES DO CHEQUE SELECIONADO") {

                    {
                        setStyle(LABEL_STYLE_DARK);
                        setPadding(new Insets(5, 0, 0, 0));
                    }
                },
                tabelaDetalhes
        );

        VBox.setVgrow(tabela, Priority.ALWAYS);
        VBox.setVgrow(tabelaDetalhes, Priority.SOMETIMES);

        VBox mainLayout = new VBox(menuBar, contentVBox);
        VBox.setVgrow(contentVBox, Priority.ALWAYS);

        return mainLayout;
    }

    /**
     * The column's value type T is inferred from the call site. No cell factory is set, so values
     * render through their toString.
     */
    private <T> TableColumn<ChequeFX, T> criarColuna(String titulo, String prop, double largura) {
        TableColumn<ChequeFX, T> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);
        return col;
    }

    /**
     * This has the same body as criarColuna; the Long column relies on the default cell text.
     */
    private <T> TableColumn<ChequeFX, T> criarColunaLong(String titulo, String prop, double largura) {
        TableColumn<ChequeFX, T> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);
        return col;
    }

    private <T> TableColumn<DetalheChequeFX, T> criarDetalheColunaString(String titulo, String prop, double largura) {
        TableColumn<DetalheChequeFX, T> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);
        return col;
    }

    /**
     * Empty or null cells get null text, so a cell reused after scrolling does not keep an earlier
     * date.
     */
    private TableColumn<ChequeFX, LocalDate> criarColunaData(String titulo, String prop, double largura) {
        TableColumn<ChequeFX, LocalDate> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);
        col.setCellFactory(tc -> new TableCell<ChequeFX, LocalDate>() {
            @Override
            protected void updateItem(LocalDate item, boolean empty) {
                super.updateItem(item, empty);

                setText(empty || item == null ? null : DATE_FORMATTER.format(item));
            }
        });
        return col;
    }

    /**
     * The same null handling as the date column applies, and amounts are right-aligned.
     */
    private TableColumn<ChequeFX, BigDecimal> criarColunaMonetaria(String titulo, String prop, double largura) {
        TableColumn<ChequeFX, BigDecimal> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);
        col.setCellFactory(tc -> new TableCell<ChequeFX, BigDecimal>() {
            @Override
            protected void updateItem(BigDecimal item, boolean empty) {
                super.updateItem(item, empty);

                setText(empty || item == null ? null : CURRENCY_FORMATTER.format(item));
            }
        });
        col.setStyle("-fx-alignment: CENTER-RIGHT;");
        return col;
    }

    /**
     * When the resource is missing or loading fails, this returns null, and the menu item is shown
     * without a graphic.
     */
    private ImageView getImageView(String path) {
        String correctedPath = path.replace("/imagens/", "/img/");

        try (java.io.InputStream is = this.getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(16);
                view.setFitWidth(16);
                return view;
            }
        } catch (Exception e) {

        }
        return null;
    }

    private void mostrarDetalhes() {
        ChequeFX selected = tabela.getSelectionModel().getSelectedItem();

        if (selected == null) {
            return;
        }

        // Only a date strictly before today counts as LIQUIDADO. A cheque dated yesterday shows
        // LIQUIDADO, while one dated today or later shows PENDENTE.
        String liquidado = selected.getData().isBefore(LocalDate.now()) ? "LIQUIDADO" : "PENDENTE";

        // Exactly one row is built, always labelled "1/1", holding the cheque's full value and
        // date.
        ObservableList<DetalheChequeFX> data = FXCollections.observableArrayList(
                new DetalheChequeFX("1/1", CURRENCY_FORMATTER.format(selected.getValor()), DATE_FORMATTER.format(selected.getData()), liquidado)
        );

        tabelaDetalhes.setItems(data);
        // The header style is reapplied to each detail column after the items are replaced.
        tabelaDetalhes.getColumns()
                .forEach(col -> col.setStyle("-fx-background-color: #E0E0E0; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-alignment: CENTER;"));
    }

    private void handleRegistrarCheque() {
        // The dialog is owned by the cheque list and blocks it.
        TelaLancamentoContas lc = new TelaLancamentoContas(this, true);
        lc.setTitle("Novo Lançamento Financeiro (Conta)");

        // tipo is set before showAndWait, so the dialog opens with RECEBER already chosen.
        lc.tipo.setValue("RECEBER");

        // showAndWait returns only when the dialog closes.
        lc.showAndWait();
    }

    private void mostraChequesRecebidos() {
        // The query runs inside this callback on the FX application thread, after the constructor
        // has returned.
        Platform.runLater(() -> {
            ObservableList<ChequeFX> data = FXCollections.observableArrayList();

            try {

                // A failed query reaches the catch below, which shows the error placeholder.
                List<Cheque> listaCheques = chequeDao.listaCheques();

                for (Cheque c : listaCheques) {

                    data.add(
                            new ChequeFX(
                                    c.getNumero(),
                                    c.getValor(),
                                    c.getDataTroca(),
                                    c.getBanco(),
                                    c.getClienteNome(),
                                    null
                            )
                    );
                }

            } catch (Exception e) {
                // Logger substitutes the message for {0}. The placeholder is replaced with an
                // error text and the items are emptied, so that text is what the user sees.
                LOGGER.log(Level.SEVERE, "Erro ao carregar lista de cheques: {0}", e.getMessage());
                tabela.setPlaceholder(new Label("Erro ao carregar cheques do banco."));
                tabela.setItems(FXCollections.observableArrayList());
                return;
            }

            tabela.setItems(data);

            // Runs when the load found no rows.
            if (data.isEmpty()) {
                // The placeholder shows only while the item list is empty. This restores the
                // default text after an empty load.
                tabela.setPlaceholder(new Label("Nenhum cheque recebido encontrado."));
            }
        });
    }

    private class ChequeDao {

        public List<Cheque> listaCheques() {
            // A new session is opened for each call and closed when the try block exits, after
            // getResultList has materialised the rows.
            try (Session session = HibernateUtil.getHibernateSessionFactory().openSession()) {

                return session.createQuery("FROM Cheque c ORDER BY c.dataTroca DESC", Cheque.class)
                        .setHint("hibernate.query.passDistinctThrough", false)
                        .getResultList();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Erro no DAO ao listar cheques: {0}", e.getMessage());

                // The exception is logged here and rethrown, so the catch in
                // mostraChequesRecebidos still switches the table to its error placeholder.
                throw e;
            }
        }
    }
}
