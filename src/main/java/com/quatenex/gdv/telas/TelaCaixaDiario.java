/*
 * Shows a window listing the daily cash records read through CaixaDao, one table row per record,
 * with amounts as Brazilian currency, red or green text for amounts and a light-red background for
 * rows whose day total is negative. The constructor builds the layout first, because createLayout
 * assigns the static table that the load, the context menu and the row factory all use.
 * carregarListaCaixaDiario is static and needs no instance: it posts its work to the JavaFX thread
 * and fills the table most recently created. Each record is copied into a CaixaDiarioFX holder
 * whose null values are replaced by defaults before any cell sees them. The context menu opens the
 * entry and exit launch forms with this window as their owner.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.CaixaDao;
import com.quatenex.gdv.model.CaixaDiario;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalTime;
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
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class TelaCaixaDiario extends Stage {

    /**
     * Used only by the list load, to log a failed read with its exception.
     */
    private static final Logger LOGGER = Logger.getLogger(TelaCaixaDiario.class.getName());

    // Paleta de Cores
    private static final String PRIMARY_COLOR = "#FFE600"; // Amarelo/Ouro
    private static final String SECONDARY_COLOR = "#2D3276"; // Azul Escuro
    private static final String BACKGROUND_COLOR = "#FFFFFF"; // Fundo branco
    /**
     * Shared pt-BR currency format for every monetary cell, so 1234.5 is shown as "R$ 1.234,50"
     * (the gap after "R$" may be a non-breaking space).
     */
    private static final NumberFormat CURRENCY_FORMATTER = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";

    // Referência estática à TableView para a função carregarListaCaixaDiario()
    private static TableView<CaixaDiarioFX> tabela;

    // Formatadores
    private static final DateTimeFormatter HOUR_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Turns the record date into day/month/four-digit-year text, so the Data column sorts as a
     * string, day first, not by calendar order.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /**
     * Classe de DTO (Data Transfer Object) para mapear o modelo CaixaDiario para a
     * TableView.
     */
    public static class CaixaDiarioFX {

        /**
         * These properties are reached only through the getters below: PropertyValueFactory first
         * looks for a method named like valorSaidasProperty() and, failing that, calls
         * getValorSaidas(), so renaming a getter without changing the column's property string
         * leaves that column empty.
         */
        private final SimpleObjectProperty<Long> id;
        private final SimpleStringProperty data;
        private final SimpleStringProperty hora;
        private final SimpleStringProperty responsavel;
        private final SimpleObjectProperty<BigDecimal> valorSaidas;
        private final SimpleObjectProperty<BigDecimal> valorEntradas;
        private final SimpleObjectProperty<BigDecimal> saldo;
        private final SimpleObjectProperty<Long> caixaId;
        private final SimpleObjectProperty<BigDecimal> total;

        /**
         * Copies one CaixaDiario into display values. Missing date or time becomes "-", a missing
         * responsible person becomes "N/D" and missing amounts become zero, so text cells and the
         * row colouring never receive null. caixaId alone may stay null when the record has no
         * linked caixa.
         */
        public CaixaDiarioFX(CaixaDiario p) {
            this.id = new SimpleObjectProperty<>(p.getId());

            LocalDate dataCaixa = p.getDataCaixa();
            LocalTime horaFechamento = p.getHoraFechamento();

            this.data = new SimpleStringProperty(dataCaixa != null ? DATE_FORMATTER.format(dataCaixa) : "-");
            this.hora = new SimpleStringProperty(horaFechamento != null ? HOUR_FORMATTER.format(horaFechamento) : "-");
            this.responsavel = new SimpleStringProperty(p.getResponsavel() != null ? p.getResponsavel() : "N/D");

            // Garantir que não são nulos para o TableView
            this.valorSaidas = new SimpleObjectProperty<>(p.getValorSaida() != null ? p.getValorSaida() : BigDecimal.ZERO);
            this.valorEntradas = new SimpleObjectProperty<>(p.getValorEntradas() != null ? p.getValorEntradas() : BigDecimal.ZERO);
            this.saldo = new SimpleObjectProperty<>(p.getSaldo() != null ? p.getSaldo() : BigDecimal.ZERO);

            // A null here reaches the default cell of the Caixa ID column, which shows it as an
            // empty cell.
            this.caixaId = new SimpleObjectProperty<>(p.getCaixa() != null ? p.getCaixa().getId() : null);
            // The zero default matters because the row factory calls compareTo on this value
            // without a null check.
            this.total = new SimpleObjectProperty<>(p.getTotal() != null ? p.getTotal() : BigDecimal.ZERO);
        }

        // Getters e Property
        public Long getId() {
            return id.get();
        }

        public String getData() {
            return data.get();
        }

        public String getHora() {
            return hora.get();
        }

        public String getResponsavel() {
            return responsavel.get();
        }

        public BigDecimal getValorSaidas() {
            return valorSaidas.get();
        }

        public BigDecimal getValorEntradas() {
            return valorEntradas.get();
        }

        public BigDecimal getSaldo() {
            return saldo.get();
        }

        public Long getCaixaId() {
            return caixaId.get();
        }

        public BigDecimal getTotal() {
            return total.get();
        }
    }

    /**
     * The steps run in this order because each later step uses the table that createLayout stores
     * in the static field.
     */
    public TelaCaixaDiario() {
        super();

        setTitle("Caixa Diário - Detalhes de Lançamentos");

        VBox mainLayout = createLayout();

        Scene scene = new Scene(mainLayout);

        this.setScene(scene);

        // --- 1. Definição do Tamanho e Centralização ---
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // The window takes 70% of the visual width and 80% of the visual height, e.g. 1344 x 832
        // on visual bounds of 1920 x 1040.
        double width = screenBounds.getWidth() * 0.70;
        double height = screenBounds.getHeight() * 0.80;
        this.setWidth(width);
        this.setHeight(height);

        // 2. Carrega a lista de dados no momento da criação da tela
        carregarListaCaixaDiario();

        // 3. Configura o Menu de Contexto e RowFactory
        configurarContextMenu();
        // Installing the row factory after the load call still takes effect, since the load is
        // only queued with runLater and the rows are built later.
        configurarRowFactory();

        // 4. Centraliza a tela após o dimensionamento
        this.centerOnScreen();
    }

    /**
     * Builds the title and table and assigns the static table field, which replaces any table left
     * by an earlier window.
     */
    private VBox createLayout() {

        // --- Título ---
        Label titleLabel = new Label("REGISTRO DIÁRIO DE MOVIMENTAÇÕES DE CAIXA");
        titleLabel.setStyle("-fx-font-size: 16px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");
        titleLabel.setPadding(new Insets(10, 0, 0, 0));

        // --- Tabela de Resultados (TableView) ---
        tabela = new TableView<>();
        // With the constrained policy the preferred widths act as starting proportions: columns
        // fill the table width and no horizontal scrollbar appears.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setPlaceholder(new Label("Nenhum registro encontrado."));
        tabela.setStyle(
                "-fx-base: white; -fx-control-inner-background: white; "
                + "-fx-selection-bar: " + PRIMARY_COLOR + "; " // Seleção Amarela
                + "-fx-selection-bar-text: " + SECONDARY_COLOR + ";"
        );

        // 1. ID do Caixa Diário
        TableColumn<CaixaDiarioFX, Long> id = criarColuna("ID", "id", 70);
        // 2. Data
        TableColumn<CaixaDiarioFX, String> data = criarColuna("Data", "data", 100);
        // 3. Hora
        TableColumn<CaixaDiarioFX, String> hora = criarColuna("Hora", "hora", 90);
        // 4. Responsável
        TableColumn<CaixaDiarioFX, String> responsavel = criarColuna("Responsável", "responsavel", 180);
        // 5. Valor de Saídas
        TableColumn<CaixaDiarioFX, BigDecimal> valorSaidas = criarColunaMonetaria("Saídas (R$)", "valorSaidas", 120);
        // 6. Valor de Entradas
        TableColumn<CaixaDiarioFX, BigDecimal> valorEntradas = criarColunaMonetaria("Entradas (R$)", "valorEntradas", 120);
        // 7. Saldo
        TableColumn<CaixaDiarioFX, BigDecimal> saldo = criarColunaMonetaria("Saldo (R$)", "saldo", 120);
        // 8. Caixa ID
        TableColumn<CaixaDiarioFX, Long> caixaId = criarColuna("Caixa ID", "caixaId", 80);
        // 9. Total
        TableColumn<CaixaDiarioFX, BigDecimal> total = criarColunaMonetaria("Total do Dia (R$)", "total", 140);

        // The column order in this call is the order shown on screen.
        tabela.getColumns().addAll(id, data, hora, responsavel, valorSaidas, valorEntradas, saldo, caixaId, total);

        // Estiliza os cabeçalhos da tabela
        tabela.getColumns().forEach(col
                -> col.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";"
                        + "-fx-text-fill: " + SECONDARY_COLOR + ";"
                        + "-fx-font-weight: bold;"
                        + "-fx-alignment: CENTER;")
        );

        // Spacing of 10 separates the title from the table.
        VBox vBox = new VBox(10, titleLabel, tabela);
        vBox.setPadding(new Insets(15));
        vBox.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        VBox.setVgrow(tabela, Priority.ALWAYS); // Faz a tabela ocupar todo o espaço

        return vBox;
    }

    /**
     * Configura a RowFactory para pintar a linha de vermelho se o Total for
     * negativo.
     */
    private void configurarRowFactory() {

        // O RowFactory em JavaFX (Método) espera um Callback<TableView<T>, TableRow<T>>.
        tabela.setRowFactory(tv -> {

            // Retorna uma implementação anônima de TableRow<CaixaDiarioFX>
            return new TableRow<>() {
                // Rows are reused as the user scrolls, so every branch sets a style; otherwise a
                // reused row could keep the red background of a record it no longer shows.
                @Override
                protected void updateItem(CaixaDiarioFX item, boolean empty) {
                    super.updateItem(item, empty);

                    if (item == null || empty) {
                        setStyle("");
                    } else {
                        BigDecimal total = item.getTotal();

                        // Se o total for negativo (saiu mais do que entrou), pinta a linha de vermelho.
                        if (total.compareTo(BigDecimal.ZERO) < 0) {
                            // Only a strictly negative total is marked: a total of -0.01 turns the
                            // row light red, while 0.00 keeps the default background.
                            setStyle("-fx-control-inner-background: #FFDDDD;"); // Fundo Vermelho Claro
                        } else {
                            setStyle("");
                        }
                    }
                }
            };
        });
    }

    /**
     * Cria uma coluna genérica.
     */
    private <T> TableColumn<CaixaDiarioFX, T> criarColuna(String titulo, String prop, double largura) {
        // T is inferred from the variable the result is assigned to, e.g. Long for the ID column
        // and String for the date column.
        TableColumn<CaixaDiarioFX, T> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);
        // Only the three text columns get this centred cell; the ID and Caixa ID columns keep the
        // default left-aligned cell.
        if (prop.equals("data") || prop.equals("hora") || prop.equals("responsavel")) {
            col.setCellFactory(tc -> new TableCell<CaixaDiarioFX, T>() {
                @Override
                protected void updateItem(T item, boolean empty) {
                    super.updateItem(item, empty);
                    // toString is called whenever the cell is not empty, which relies on the
                    // constructor never storing null in data, hora or responsavel.
                    setText(empty ? null : item.toString());
                    setAlignment(Pos.CENTER);
                }
            });
        }
        return col;
    }

    /**
     * Cria uma coluna de valores monetários, formatando o texto e aplicando
     * cores.
     */
    private TableColumn<CaixaDiarioFX, BigDecimal> criarColunaMonetaria(String titulo, String prop, double largura) {
        // The value comes from the named getter and is formatted by the cell below, so sorting
        // still compares the BigDecimal values, not the text.
        TableColumn<CaixaDiarioFX, BigDecimal> col = new TableColumn<>(titulo);
        col.setCellValueFactory(new PropertyValueFactory<>(prop));
        col.setPrefWidth(largura);

        col.setCellFactory(tc -> new TableCell<CaixaDiarioFX, BigDecimal>() {
            @Override
            protected void updateItem(BigDecimal item, boolean empty) {
                super.updateItem(item, empty);

                // An empty or null cell shows no text.
                if (empty || item == null) {
                    setText(null);
                } else {
                    // 1. Formatação para BRL
                    setText(CURRENCY_FORMATTER.format(item));

                    // 2. Coloração conforme a coluna
                    if ("Total do Dia (R$)".equals(titulo)) {
                        if (item.compareTo(BigDecimal.ZERO) < 0) {
                            setStyle("-fx-text-fill: red; -fx-font-weight: bold;"); // Negativo
                        } else {
                            setStyle("-fx-text-fill: green; -fx-font-weight: bold;"); // Positivo/Zero
                        }
                    } else if ("Saídas (R$)".equals(titulo)) {
                        setStyle("-fx-text-fill: red;"); // Saídas em vermelho
                    } else if ("Entradas (R$)".equals(titulo)) {
                        setStyle("-fx-text-fill: green;"); // Entradas em verde
                    } else {
                        setStyle("-fx-text-fill: black;");
                    }
                }
                // Right alignment is set on every update, including empty cells, so numbers line
                // up at the right edge.
                setAlignment(Pos.CENTER_RIGHT);
            }
        });
        return col;
    }

    private void configurarContextMenu() {
        ContextMenu contextMenu = new ContextMenu();

        // Each icon may be null when the image is missing, and the menu item then shows text only.
        ImageView iconEntrada = getImageView("/img/easy_add.png"); // Ícone de Entrada
        ImageView iconSaida = getImageView("/img/easy_menos.png"); // Ícone de Saída
        ImageView iconRemover = getImageView("/img/easy_delete.png");
        ImageView iconModificar = getImageView("/img/easy_edit.png");

        MenuItem novaEntrada = new MenuItem("Nova Entrada no Caixa Selecionado", iconEntrada);
        MenuItem novaSaida = new MenuItem("Nova Saída no Caixa Selecionado", iconSaida);
        MenuItem remover = new MenuItem("Remover Lançamento Selecionado", iconRemover);
        MenuItem modificar = new MenuItem("Modificar Lançamento Selecionado", iconModificar);

        String menuStyle = "-fx-text-fill: " + SECONDARY_COLOR + ";";
        novaEntrada.setStyle(menuStyle);
        novaSaida.setStyle(menuStyle);
        remover.setStyle(menuStyle);
        modificar.setStyle(menuStyle);

        // AÇÕES DE CONTEXTO
        // Ação: Nova Entrada
        novaEntrada.setOnAction(e -> {
            // 1. O Stage proprietário é o próprio formulário de histórico atual (TelaCaixaDiario)
            TelaLancamentoCaixaEntrada entradaPopup = new TelaLancamentoCaixaEntrada(this, true);

            // show() returns at once, so this window stays usable while the form is open, and
            // nothing here reloads the table.
            entradaPopup.show();

        });

        // Ação: Nova Saida
        novaSaida.setOnAction(e -> {
            // 1. O Stage proprietário é o próprio formulário de histórico atual (TelaCaixaDiario)
            // 2. Cria a instância
            TelaLancamentoCaixaSaida saidaPopup = new TelaLancamentoCaixaSaida(this, true);

            // 3. Exibe o formulário
            saidaPopup.show();
        });

        // Ação: Remover
        remover.setOnAction(e -> {
            alert(Alert.AlertType.INFORMATION, "Remover: Função não implementada nesta tela de histórico.");
        });

        // Ação: Modificar
        modificar.setOnAction(e -> {
            alert(Alert.AlertType.INFORMATION, "Modificar: Função não implementada nesta tela de histórico.");
        });

        // Separators are placed between the items, so the four actions appear as separate groups.
        contextMenu.getItems().addAll(
                novaEntrada,
                new SeparatorMenuItem(),
                novaSaida,
                new SeparatorMenuItem(),
                remover,
                new SeparatorMenuItem(),
                modificar
        );

        // Associa o menu de contexto à tabela
        tabela.setContextMenu(contextMenu);
    }

    /**
     * Carrega a lista de todos os registros de CaixaDiario.
     */
    public static void carregarListaCaixaDiario() {
        // Posting the work with runLater means the table is touched only on the JavaFX application
        // thread, and the constructor returns before the rows are filled.
        Platform.runLater(() -> {
            // The field is still null when no window has been built yet, and the call then does
            // nothing.
            if (tabela == null) {
                return;
            }

            // A new DAO is created on each load, and nothing is kept between calls.
            CaixaDao dao = new CaixaDao();
            ObservableList<CaixaDiarioFX> data = FXCollections.observableArrayList();

            // If the read fails part way through, the error is logged and any records converted
            // before the failure are still shown.
            try {
                List<CaixaDiario> lista = dao.listaCaixaDiario();

                for (CaixaDiario p : lista) {
                    data.add(new CaixaDiarioFX(p));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Erro ao carregar lista de CaixaDiario.", e);
            }

            // This message appears both for an empty result and for a failed read that produced no
            // rows.
            if (data.isEmpty()) {
                tabela.setPlaceholder(new Label("Nenhum registro diário de caixa encontrado."));
            }
            // The table gets a new list rather than an updated one, so each reload replaces every
            // row.
            tabela.setItems(data);
        });
    }

    // --- Métodos Utilitários ---
    private ImageView getImageView(String path) {
        // Paths under "/imagens/" are looked up under "/img/"; the paths passed in this class
        // already use "/img/" and pass through unchanged.
        String correctedPath = path.replace("/imagens/", "/img/");
        // The Image constructor reads the stream before try-with-resources closes it. A missing
        // resource or a read error makes the method return null.
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView img = new ImageView(new Image(is));
                // Icons are scaled to 20 x 20 to fit a menu row.
                img.setFitHeight(20);
                img.setFitWidth(20);
                return img;
            }
        } catch (Exception e) {
            // Ignora erro de carregamento de imagem
        }
        return null;
    }

    private void alert(Alert.AlertType tipo, String msg) {
        // showAndWait blocks the calling handler until the user closes the dialog with OK.
        new Alert(tipo, msg, ButtonType.OK).showAndWait();
    }
}
