/*
 * Builds a JavaFX window that registers Caixa records by name and lists the ones already stored.
 * The constructor builds the form and table through createLayout, sizes the stage to the screen
 * and queues a first load through mostrarDadosDoCaixa. Clicking the button runs
 * btnCadastrarActionPerformed. It checks the trimmed name, fills a new Caixa with status FECHADO,
 * zero amounts and today's date, and saves it through the window's CaixaDao. On success it clears
 * the field and queues another reload. The fields txtnome and tabela are only set inside
 * createLayout and are read by both handlers, so the layout must exist before either runs.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.CaixaDao;
import com.quatenex.gdv.model.Caixa;
import com.quatenex.gdv.utilitarios.DataHora;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.persistence.PersistenceException;

/**
 * As a Stage, the window does not appear on construction; the constructor only builds, sizes and
 * centres it.
 */
public class TelaCadastroCaixa extends Stage {

    // Paleta de cores
    private static final String PRIMARY_COLOR = "#FFE600";
    /**
     * SECONDARY_COLOR is the text colour on PRIMARY_COLOR backgrounds, and also the button fill
     * and the border of the table and the outer layout.
     */
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    /**
     * The em sizes are relative to the inherited font size, so 1.1em is 1.1 times the base size.
     */
    private static final String FONT_SIZE_LABEL = "1.1em";
    private static final String FONT_SIZE_INPUT = "1.1em";
    private static final String FONT_SIZE_TABLE = "1.05em";
    /**
     * Built once at class load and applied only to the name label.
     */
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + 
                                                  "; -fx-font-weight: bold; -fx-font-size: " + FONT_SIZE_LABEL + ";";

    /**
     * Assigned in createLayout and read by the save handler to get and clear the typed name.
     */
    private TextField txtnome;
    private Button btnCadastrar;
    /**
     * Each window has its own table, and its mostrarDadosDoCaixa refreshes that one.
     */
    private TableView<CaixaFX> tabela;
    
    /**
     * Initialised before the constructor body runs, so it already exists when the constructor
     * queues the first reload.
     */
    private final CaixaDao caixaDao = new CaixaDao();
    /**
     * Expects two-digit day, two-digit month and four-digit year separated by slashes. Text in any
     * other shape makes parse throw DateTimeParseException, which the save handler reports in an
     * alert.
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    // Classe interna para ser usada na TableView
    public static class CaixaFX {
        /**
         * The table reads these values through the getters named by the PropertyValueFactory
         * strings "codigo" and "nome". With no matching property accessors, each cell takes a
         * one-time value, which is enough because rows are rebuilt on each reload and never
         * edited.
         */
        private final SimpleStringProperty codigo;
        private final SimpleStringProperty nome;

        /**
         * codigo carries the record id already converted to text by the loader.
         */
        public CaixaFX(String codigo, String nome) {
            this.codigo = new SimpleStringProperty(codigo);
            this.nome = new SimpleStringProperty(nome);
        }

        public String getCodigo() { return codigo.get(); }
        public String getNome() { return nome.get(); }
    }

    /**
     * No owner and application-modal, so the window blocks input to every other window of the
     * application while it is open.
     */
    public TelaCadastroCaixa() {
        this(null, true);
    }

    /**
     * parent may be null. initOwner and initModality only work before the stage is first shown,
     * which is why they come first.
     */
    public TelaCadastroCaixa(Stage parent, boolean modal) {
        initOwner(parent);
        initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        setTitle("Cadastro de Caixa");
        
        // Definir ícone
        Image appIcon = getAppIcon();
        if (appIcon != null) {
            getIcons().add(appIcon);
        }

        VBox mainLayout = createLayout();
        Scene scene = new Scene(mainLayout);
        setScene(scene);
        setResizable(true);
        
        // Visual bounds leave out taskbars and docks. For example, a 1920x1040 usable area gives a
        // 1344x832 window.
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        double width = screenBounds.getWidth() * 0.7;
        double height = screenBounds.getHeight() * 0.8;

        setWidth(width);
        setHeight(height);
        centerOnScreen();
        
        // Only queues the load, so the table fills after the constructor has returned.
        mostrarDadosDoCaixa();
    }

    // --- Métodos Utilitários ---
    private Image getAppIcon() {
        // The stream is closed by try-with-resources. A missing resource gives a null stream,
        // which leads to a null result rather than an exception.
        try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
            if (is != null) {
                return new Image(is);
            }
        } catch (Exception e) {
            System.err.println("Erro ao carregar ícone da aplicação: " + e.getMessage());
        }
        return null;
    }

    private ImageView getImageView(String path) {
        // Maps an /imagens/ path to /img/, so "/imagens/x.png" becomes "/img/x.png". Paths already
        // under /img/, like the save icon's, pass through unchanged.
        String correctedPath = path.replace("/imagens/", "/img/");
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                return new ImageView(new Image(is));
            }
        } catch (Exception e) {
            System.err.println("Erro ao carregar imagem: " + correctedPath);
        }
        return null;
    }
    
    /**
     * setStyle replaces any earlier inline style on the control. The prompt is applied only when
     * the control is a TextField.
     */
    private void applyInputStyle(Control control, String prompt) {
        control.setStyle("-fx-background-color: " + PRIMARY_COLOR + "; " +
                         "-fx-text-fill: " + SECONDARY_COLOR + "; " +
                         "-fx-font-weight: bold; " +
                         "-fx-font-size: " + FONT_SIZE_INPUT + "; " +
                         "-fx-background-radius: 5; " +
                         "-fx-border-radius: 5; " +
                         "-fx-padding: 8px 10px;");
        
        if (control instanceof TextField) {
            ((TextField) control).setPromptText(prompt);
        }
        control.setMinHeight(40);
    }


    private VBox createLayout() {
        // --- Campo de Entrada e Botão Salvar ---
        txtnome = new TextField();
        applyInputStyle(txtnome, "Ex: Caixa 1, Caixa PDV");

        ImageView addIcon = getImageView("/img/easy_salvar.png");
        // A missing icon leaves addIcon null, and the button is then built with text only.
        if (addIcon != null) {
            addIcon.setFitHeight(20);
            addIcon.setFitWidth(20);
        }

        btnCadastrar = new Button("Cadastrar", addIcon);
        btnCadastrar.setOnAction(e -> btnCadastrarActionPerformed());
        btnCadastrar.setTooltip(new Tooltip("Cadastrar Novo Caixa"));
        
        // Estilo do Botão
        btnCadastrar.setStyle("-fx-background-color: " + SECONDARY_COLOR + "; " +
                          "-fx-text-fill: white; " +
                          "-fx-font-weight: bold; " +
                          "-fx-font-size: " + FONT_SIZE_INPUT + "; " +
                          "-fx-background-radius: 5; " +
                          "-fx-cursor: hand;");
        
        btnCadastrar.setMinHeight(40);
        // setStyle overwrites the whole inline style, so the hover string repeats every property
        // and changes only the background. The exit handler restores the normal string.
        btnCadastrar.setOnMouseEntered(e -> {
            btnCadastrar.setStyle("-fx-background-color: #3f4796; " + // Tom mais claro de SECONDARY_COLOR para o hover
                              "-fx-text-fill: white; " +
                              "-fx-font-weight: bold; " +
                              "-fx-font-size: " + FONT_SIZE_INPUT + "; " +
                              "-fx-background-radius: 5; " +
                              "-fx-cursor: hand;");
        });

        btnCadastrar.setOnMouseExited(e -> {
            btnCadastrar.setStyle("-fx-background-color: " + SECONDARY_COLOR + "; " +
                              "-fx-text-fill: white; " +
                              "-fx-font-weight: bold; " +
                              "-fx-font-size: " + FONT_SIZE_INPUT + "; " +
                              "-fx-background-radius: 5; " +
                              "-fx-cursor: hand;");
        });
        
        // --- Tabela de Listagem ---
        tabela = new TableView<>();
        // The constrained policy makes the columns fill the table width. With CÓDIGO held between
        // 120 and 130 pixels, the name column takes the rest.
        tabela.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabela.setPlaceholder(new Label("Nenhum caixa cadastrado."));
        
        // Estilo da Tabela
        tabela.setStyle("-fx-base: white; " +
                        "-fx-control-inner-background: white; " +
                        "-fx-selection-bar: " + PRIMARY_COLOR + "; " +
                        "-fx-selection-bar-text: " + SECONDARY_COLOR + "; " +
                        "-fx-border-color: " + SECONDARY_COLOR + "; " +
                        "-fx-border-width: 1;");
        
        TableColumn<CaixaFX, String> codigoCol = new TableColumn<>("CÓDIGO");
        // "codigo" must match getCodigo in CaixaFX, or the column shows empty cells.
        codigoCol.setCellValueFactory(new PropertyValueFactory<>("codigo"));
        codigoCol.setMaxWidth(130);
        codigoCol.setMinWidth(120);

        TableColumn<CaixaFX, String> nomeCol = new TableColumn<>("NOME DO CAIXA");
        nomeCol.setCellValueFactory(new PropertyValueFactory<>("nome"));
        
        tabela.getColumns().addAll(codigoCol, nomeCol);

        // Estilo de Cabeçalho Customizado
        tabela.getColumns().forEach(col -> {
            col.setStyle("-fx-background-color: " + PRIMARY_COLOR + ";" +
                         "-fx-text-fill: " + SECONDARY_COLOR + ";" +
                         "-fx-font-weight: bold;" +
                         "-fx-font-size: " + FONT_SIZE_TABLE + ";" +
                         "-fx-alignment: CENTER;");
        });
        
        // Estilo de Linha Customizado
        tabela.setRowFactory(tv -> new TableRow<CaixaFX>() {
            {
                setStyle("-fx-font-size: " + FONT_SIZE_TABLE + "; -fx-text-fill: " + SECONDARY_COLOR + ";");
                setPadding(new Insets(2, 0, 2, 0));
            }
        });
        
        // --- Rótulo ---
        Label lblNome = new Label("Nome do Caixa:");
        lblNome.setStyle(LABEL_STYLE_DARK);
        
        // --- Layout do Formulário (Campo de Entrada e Botão) ---
        HBox topBox = new HBox(10);
        topBox.setAlignment(Pos.CENTER_LEFT);
        
        // Lets the text field take the spare width while the button keeps its own size.
        HBox.setHgrow(txtnome, Priority.ALWAYS); // Faz o campo de texto expandir no espaço disponível
        
        topBox.getChildren().addAll(txtnome, btnCadastrar);

        // --- Layout Principal ---
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; " +
                            "-fx-border-color: " + SECONDARY_COLOR + "; " +
                            "-fx-border-width: 2; " +
                            "-fx-background-radius: 5; " +
                            "-fx-border-radius: 5;"); // Adiciona borda ao layout principal

        mainLayout.getChildren().addAll(lblNome, topBox, tabela);
        // Gives the table all leftover vertical space when the window is resized.
        VBox.setVgrow(tabela, Priority.ALWAYS); // Faz a tabela crescer
        
        return mainLayout;
    }

    private void btnCadastrarActionPerformed() {
        // Trimming first means a name of only spaces counts as empty and is rejected by the check
        // below.
        String nomeCaixa = txtnome.getText().trim();
        
        if (nomeCaixa.isEmpty()) {
            // Alerta de aviso
            new Alert(Alert.AlertType.WARNING, "O nome do caixa não pode ser vazio.", ButtonType.OK).showAndWait();
            return;
        }

        // The specific catches must stay before the catch of Exception; putting them after it
        // would not compile.
        try {
            Caixa c = new Caixa();
            c.setDescr(nomeCaixa);
            // A new record starts closed, with both opening and closing amounts set to zero.
            c.setStatus("FECHADO"); // Status inicial
            c.setValorAbertura(BigDecimal.ZERO);
            c.setValorFechamento(BigDecimal.ZERO);

            // Today's date arrives as text from DataHora and is parsed back with DATE_FORMATTER,
            // so the text lerData returns has to be in dd/MM/yyyy form.
            LocalDate hoje = LocalDate.parse(new DataHora().lerData(), DATE_FORMATTER);
            c.setDtabertura(hoje);
            // Opening and closing dates are both set to the registration day.
            c.setDtfechamento(hoje);

            // If this throws, the steps below are skipped. The typed name stays in the field for a
            // retry, and the table is not reloaded.
            caixaDao.salvaCaixa(c);
            
            new Alert(Alert.AlertType.INFORMATION, "Caixa cadastrado com sucesso!", ButtonType.OK).showAndWait();
            txtnome.clear();
            mostrarDadosDoCaixa(); // Atualiza a tabela

        } catch (DateTimeParseException e) {
             // Alerta de erro
            new Alert(Alert.AlertType.ERROR, "Erro ao formatar data: " + e.getMessage(), ButtonType.OK).showAndWait();
        } catch (PersistenceException e) {
            // Alerta de erro de persistência (ex: nome duplicado, data duplicada)
            new Alert(Alert.AlertType.ERROR, "Erro ao cadastrar caixa: Verifique se o nome do caixa já existe ou se há outro caixa cadastrado para a data de hoje.", ButtonType.OK).showAndWait();
        } catch (Exception e) {
            // The stack trace goes to the error stream only for unexpected failures; the two
            // handled cases above show just an alert.
            e.printStackTrace();
            // Alerta de erro geral
            new Alert(Alert.AlertType.ERROR, "Erro inesperado ao salvar caixa: " + e.getMessage(), ButtonType.OK).showAndWait();
        }
    }

    /**
     * Recarrega a tabela com todos os caixas cadastrados.
     */
    public void mostrarDadosDoCaixa() {
        // Uso de Platform.runLater() para garantir que a atualização da UI ocorra no thread correto
        Platform.runLater(() -> {
            // Guards a call made before this window has built its table. The refresh is queued with
            // runLater, so when the constructor calls it, the rows load only after the constructor
            // has returned.
            if (tabela == null) return;

            // A fresh list is built on each reload and replaces the table's items as a whole, so
            // any current row selection is lost.
            ObservableList<CaixaFX> data = FXCollections.observableArrayList();

            for (Caixa f : caixaDao.listaCaixa()) {
                data.add(new CaixaFX(String.valueOf(f.getId()), f.getDescr()));
            }
            
            // Once set, this placeholder stays in place for the life of the window, because
            // nothing restores the shorter text set in createLayout.
            if (data.isEmpty()) {
                tabela.setPlaceholder(new Label("Nenhum caixa cadastrado. Adicione um acima."));
            }

            tabela.setItems(data);
        });
    }
}
