/*
 * Shows the registered salespeople in a filterable JavaFX table, with buttons to add and delete
 * and a double click to edit. Rows come from VendedorDao through the static mostrarVendedores,
 * which runs on the FX thread, rebuilds masterData as display-ready VendedorFX rows, wraps it in a
 * new FilteredList and reapplies the search text. The search listener and buscaKeyTyped only
 * change that FilteredList's predicate, never masterData. Adding, editing and deleting all end in
 * another call to mostrarVendedores, the first two when their modal form window hides. The table
 * and screen references are static, so a refresh always targets the most recently constructed
 * screen.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.VendedorDao;
import com.quatenex.gdv.model.Vendedor;

import java.io.InputStream;
import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class TelaFuncionariosCadastrados extends VBox {

    private static final Logger LOGGER = Logger.getLogger(TelaFuncionariosCadastrados.class.getName());
    // Paleta de Cores
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String BORDER_COLOR = "#CCCCCC";
    private static final String INPUT_STYLE = "-fx-background-color: "+ PRIMARY_COLOR +"; -fx-text-fill: "+ SECONDARY_COLOR +"; -fx-background-radius: 5; -fx-padding: 8px 10px; -fx-min-height: 38px;";
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold;";
    private static final String TABLE_HEADER_STYLE = "-fx-background-color: "+ PRIMARY_COLOR +"; -fx-text-fill: "+ SECONDARY_COLOR +"; -fx-font-weight: bold; -fx-alignment: CENTER;";


    /**
     * Holds every row of the last load; the table only sees it through a FilteredList, so
     * filtering hides rows without removing them from here.
     */
    private ObservableList<VendedorFX> masterData = FXCollections.observableArrayList();
    /**
     * Static so the static mostrarVendedores can reach it; each new screen replaces it in
     * initComponents, and an older screen then stops being refreshed.
     */
    private static TableView<VendedorFX> tabelaFuncionario;
    private TextField busca;
    private Button btndelete;
    private Button btnNovoCadastro;
    /**
     * Used here only for deletion; mostrarVendedores builds its own VendedorDao because it is
     * static.
     */
    private final VendedorDao vendedorDao = new VendedorDao();
    /**
     * Tells mostrarVendedores whose masterData and search field to use; set by the constructor
     * before the first load is queued.
     */
    private static TelaFuncionariosCadastrados currentInstance;

    // Classe de Modelo
    public static class VendedorFX {
        /**
         * Every column is text, so the admission date is formatted once at construction;
         * PropertyValueFactory reads the getters below, since no xxxProperty() methods exist.
         */
        private final SimpleStringProperty codigo;
        private final SimpleStringProperty nome;
        private final SimpleStringProperty cpf;
        private final SimpleStringProperty admissao;
        private final SimpleStringProperty celular;
        private final SimpleStringProperty email;
        private final SimpleStringProperty status;
        private final SimpleStringProperty sexo;

        public VendedorFX(String codigo, String nome, String cpf, LocalDate admissao, String celular, String email, String status, String sexo) {
            this.codigo = new SimpleStringProperty(codigo);
            this.nome = new SimpleStringProperty(nome);
            this.cpf = new SimpleStringProperty(cpf);
            // A missing admission date shows as "N/A", the same placeholder mostrarVendedores uses
            // for missing text fields.
            this.admissao = new SimpleStringProperty(admissao != null ? TelaPedidosEfetuados.DATE_FORMATTER.format(admissao) : "N/A");
            this.celular = new SimpleStringProperty(celular);
            this.email = new SimpleStringProperty(email);
            this.status = new SimpleStringProperty(status);
            this.sexo = new SimpleStringProperty(sexo);
        }
        public String getCodigo() { return codigo.get(); }
        public String getNome() { return nome.get(); }
        public String getCpf() { return cpf.get(); }
        public String getAdmissao() { return admissao.get(); }
        public String getCelular() { return celular.get(); }
        public String getEmail() { return email.get(); }
        public String getStatus() { return status.get(); }
        public String getSexo() { return sexo.get(); }
    }

    public TelaFuncionariosCadastrados() {
        this.setSpacing(15);
        this.setPadding(new Insets(15));
        this.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");

        // The load inside mostrarVendedores is posted with Platform.runLater, so it runs after
        // this constructor returns, never inside it.
        currentInstance = this;
        initComponents();
        mostrarVendedores();
        
        // Define um tamanho preferível
        Rectangle2D screenBounds = Screen.getPrimary().getVisualBounds();
        // Preferred size is 70% of the width and 80% of the height of the primary screen's usable
        // area, e.g. 1920 by 1040 usable pixels gives 1344 by 832.
        double width = screenBounds.getWidth() * 0.7; 
        double height = screenBounds.getHeight() * 0.8;
        this.setPrefSize(width, height);
    }
    
    private ImageView getImageView(String path) {
        // Paths under "/imagens/" are rewritten to "/img/"; paths already under "/img/", as every
        // caller here passes, go through unchanged.
        String correctedPath = path.replace("/imagens/", "/img/");
        // Try-with-resources closes the stream once the Image has read it; a missing resource
        // gives a null stream, so the method returns null instead of throwing, and any exception
        // is logged with the path filled into {0}.
        try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
            if (is != null) {
                ImageView view = new ImageView(new Image(is));
                view.setFitHeight(20);
                view.setFitWidth(20);
                return view;
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Erro ao carregar imagem: {0}", correctedPath);
        }
        return null;
    }

    /**
     * Builds a bold, rounded button with an optional 20 by 20 icon; when the icon cannot be loaded
     * the button shows only its text.
     */
    private Button createStyledButton(String text, String imagePath, String bgColor, String textColor) {
        ImageView icon = getImageView(imagePath);
        Button button = new Button(text);
        if (icon != null) {
            button.setGraphic(icon);
        }
        button.setStyle("-fx-background-color: " + bgColor + ";" +
                "-fx-text-fill: " + textColor + ";" +
                "-fx-font-weight: bold;" +
                "-fx-font-size: 14px;" +
                "-fx-background-radius: 5;" +
                "-fx-padding: 10 20 10 20;");
        
        // Hovering dims the button to 90% opacity and leaving restores it.
        button.setOnMouseEntered(e -> button.setOpacity(0.9));
        button.setOnMouseExited(e -> button.setOpacity(1.0));
        return button;
    }

    private void initComponents() {
        busca = new TextField();
        busca.setPromptText("Buscar por Nome, CPF ou Celular...");
        busca.setStyle(INPUT_STYLE);

        btnNovoCadastro = createStyledButton("Novo Cadastro", "/img/easy_add.png", SECONDARY_COLOR, "#FFFFFF");
        btnNovoCadastro.setOnAction(e -> btnNovoCadastroActionPerformed());

        btndelete = createStyledButton("Excluir Cadastro", "/img/easy_fechar_janela.png", SECONDARY_COLOR, "#FFFFFF");
        btndelete.setOnAction(e -> btndeleteActionPerformed());
        // Starts disabled because nothing is selected yet; the selection listener below enables
        // it.
        btndelete.setDisable(true);

        // Configuração da Tabela
        tabelaFuncionario = new TableView<>();
        // The constrained policy makes the columns share the table's width, so the widths passed
        // to criarColuna act as starting preferences rather than fixed sizes.
        tabelaFuncionario.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        tabelaFuncionario.setStyle("-fx-base: white; -fx-control-inner-background: white; -fx-table-cell-border-color: #EEEEEE; -fx-selection-bar: " + PRIMARY_COLOR + "; -fx-selection-bar-text: " + SECONDARY_COLOR + ";");

        // Each second argument must match a VendedorFX getter (codigo to getCodigo); a mismatch
        // leaves the column blank rather than failing at compile time.
        tabelaFuncionario.getColumns().addAll(
            criarColuna("Código", "codigo", 80),
            criarColuna("Nome", "nome", 180),
            criarColuna("CPF", "cpf", 120),
            criarColuna("Admissão", "admissao", 100),
            criarColuna("Celular", "celular", 120),
            criarColuna("E-mail", "email", 200),
            criarColuna("Status", "status", 100),
            criarColuna("Sexo", "sexo", 100)
        );
        
        tabelaFuncionario.getColumns().forEach(col -> col.setStyle(TABLE_HEADER_STYLE));

        // Row style is recomputed whenever a row gets a new item, since rows are reused while
        // scrolling. The inactive test compares with "INATIVO", which matches any stored
        // capitalization because mostrarVendedores upper-cases status: "inativo" becomes "INATIVO"
        // and the row turns light red. Other rows alternate by index, even ones light grey, odd
        // ones white.
        tabelaFuncionario.setRowFactory(tv -> new TableRow<VendedorFX>() {
            {
                setStyle("-fx-font-size: 13px; -fx-text-fill: #333333;");
                itemProperty().addListener((obs, oldItem, newItem) -> {
                    if (newItem != null && "INATIVO".equals(newItem.getStatus())) {
                        // Destaca funcionários inativos com um fundo avermelhado claro
                        setStyle("-fx-control-inner-background: #FFDDDD; -fx-text-fill: #333333;");
                    } else if (getIndex() % 2 == 0) {
                        // Cor alternada
                        setStyle("-fx-control-inner-background: #F8F8F8; -fx-text-fill: #333333;");
                    } else {
                        // Cor de fundo padrão
                        setStyle("-fx-control-inner-background: white; -fx-text-fill: #333333;");
                    }
                });
            }
        });

        // Keeps delete enabled exactly while a row is selected.
        tabelaFuncionario.getSelectionModel().selectedItemProperty().addListener((obs, oldVal, newVal) -> {
            btndelete.setDisable(newVal == null);
        });
        
        // Only a double click with a selected row opens the edit form; the row passed is whatever
        // is selected at that click.
        tabelaFuncionario.setOnMouseClicked(evt -> {
            if (evt.getClickCount() == 2 && tabelaFuncionario.getSelectionModel().getSelectedItem() != null) {
                tabelaFuncionarioMouseDoubleClicked(tabelaFuncionario.getSelectionModel().getSelectedItem());
            }
        });
        
        // Filters on every change to the text, including pastes and deletions, not only typed
        // keys.
        busca.textProperty().addListener((obs, oldVal, newVal) -> buscaKeyTyped(newVal));

        // Layout Principal
        Label titleLabel = new Label("CONSULTA E CADASTRO DE FUNCIONÁRIOS");
        titleLabel.setStyle("-fx-font-size: 20px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");
        
        // Barra de busca e botões (Layout Horizontal)
        Label searchIcon = new Label("", getImageView("/img/easy_search.png"));
        searchIcon.setGraphicTextGap(0);
        HBox searchContainer = new HBox(5, searchIcon, busca);
        searchContainer.setAlignment(Pos.CENTER_LEFT);
        // The field grows inside searchContainer, which in turn grows inside controlBar, so spare
        // width goes to the search field and the buttons stay at the right.
        HBox.setHgrow(busca, Priority.ALWAYS);

        HBox actionButtons = new HBox(15, btndelete, btnNovoCadastro);
        actionButtons.setAlignment(Pos.CENTER_RIGHT);

        HBox controlBar = new HBox(20);
    controlBar.getChildren().addAll(searchContainer, actionButtons);
    controlBar.setAlignment(Pos.CENTER_LEFT);
    // Ajuste para o campo de busca ocupar o espaço restante
    HBox.setHgrow(searchContainer, Priority.ALWAYS);

        VBox searchArea = new VBox(10, titleLabel, controlBar);
        
        this.getChildren().addAll(searchArea, tabelaFuncionario);
        // The table takes all spare vertical space below the title and control bar.
        VBox.setVgrow(tabelaFuncionario, Priority.ALWAYS);
    }

    /**
     * PropertyValueFactory looks for a nameProperty() method first and falls back to the getter;
     * VendedorFX only has getters, so cells hold the value read at load time and are not bound to
     * later changes.
     */
    private TableColumn<VendedorFX, String> criarColuna(String titulo, String propriedade, double largura) {
        TableColumn<VendedorFX, String> coluna = new TableColumn<>(titulo);
        coluna.setPrefWidth(largura);
        coluna.setCellValueFactory(new PropertyValueFactory<>(propriedade));
        return coluna;
    }

    /**
     * Public and static so other screens can ask for a refresh without a reference to this one.
     * The work is queued with Platform.runLater, so callers on any thread are served on the FX
     * thread, and it does nothing until a screen has been built.
     */
    public static void mostrarVendedores() {
        Platform.runLater(() -> {
            if (tabelaFuncionario != null && currentInstance != null) {
                TelaFuncionariosCadastrados instance = currentInstance;
                VendedorDao pDao = new VendedorDao();
                List<Vendedor> listaVendedores = pDao.listaVendedores();
                instance.masterData.clear();
                    // An empty result leaves masterData empty and sets a placeholder inviting the
                    // user to add someone; the buscaKeyTyped call below then returns at once.
                    if (listaVendedores.isEmpty()) {
                        Label placeholder = new Label("Nenhum funcionário cadastrado. Clique em 'Novo Cadastro' para começar.");
                        placeholder.setStyle("-fx-text-fill: #666666; -fx-font-size: 14px;");
                        tabelaFuncionario.setPlaceholder(placeholder);
                    } else {
                        // Null fields become "N/A" and the rest are upper-cased, so the search
                        // predicate and the status check can call methods on every field without
                        // null checks.
                        for (Vendedor p : listaVendedores) {
                            instance.masterData.add(new VendedorFX(
                                String.valueOf(p.getId()),
                                p.getNome() != null ? p.getNome().toUpperCase() : "N/A",
                                p.getCpf() != null ? p.getCpf().toUpperCase() : "N/A",
                                p.getAdmissao(),
                                p.getCelular() != null ? p.getCelular().toUpperCase() : "N/A",
                                p.getEmail() != null ? p.getEmail().toUpperCase() : "N/A",
                                p.getStatus() != null ? p.getStatus().toUpperCase() : "N/A",
                                p.getSexo() != null ? p.getSexo().toUpperCase() : "N/A"
                            ));
                        }
                    }
                // Every refresh wraps masterData in a fresh FilteredList and applies the text of
                // the search field to it again.
                tabelaFuncionario.setItems(new FilteredList<>(instance.masterData, p -> true));
                // Keeps the current filter across reloads: with "ana" typed, a reload after an
                // edit still shows only matching rows.
                instance.buscaKeyTyped(instance.busca.getText());
            }
        });
    }
    
    /**
     * Opens an empty form in its own window. Owner and modality must be set before show(), as
     * JavaFX requires; APPLICATION_MODAL blocks the app's other windows while it is open. If this
     * screen is not in a scene yet, getScene() is null and the exception ends in the error alert.
     */
    private void btnNovoCadastroActionPerformed() {
        try {
            Stage cadastroStage = new Stage();
            
            TelaCadastroVendedor cadastroVendedorContent = new TelaCadastroVendedor();
            Scene scene = new Scene(cadastroVendedorContent);
            
            cadastroStage.setScene(scene);
            cadastroStage.setTitle("Cadastro de Vendedor");
            cadastroStage.initOwner(this.getScene().getWindow());
            cadastroStage.initModality(Modality.APPLICATION_MODAL);
            
            // The reload runs whenever the form window hides, however it was closed, so the table
            // picks up anything the form saved.
            cadastroStage.setOnHiding(e -> mostrarVendedores());
         
            cadastroStage.show();
            cadastroStage.centerOnScreen();
            
        } catch (Exception ex) {
            new Alert(Alert.AlertType.ERROR, "Erro ao abrir tela de cadastro: " + ex.getMessage()).showAndWait();
        }
    }
    
    /**
     * Changes only the predicate of the FilteredList set by mostrarVendedores. The cast holds once
     * that method has run; before the first load the table's items are not a FilteredList, but
     * masterData is still empty then, so the early return prevents the cast.
     */
    private void buscaKeyTyped(String filter) {
        if (masterData.isEmpty()) {
            return;
        }
        
        FilteredList<VendedorFX> filteredData = (FilteredList<VendedorFX>) tabelaFuncionario.getItems();
        
        // Null or empty text shows every row again.
        if (filter == null || filter.isEmpty()) {
            filteredData.setPredicate(p -> true);
            return;
        }
        
        // Matching is a case-insensitive substring test on name, CPF and phone only: "silva"
        // matches "JOÃO SILVA" once both are lowered. CPF and phone are compared as stored, so
        // "123.456" matches only values stored with that punctuation.
        String lowerCaseFilter = filter.toLowerCase();
        
        filteredData.setPredicate(vendedor -> {
            if (vendedor.getNome().toLowerCase().contains(lowerCaseFilter)) {
                return true;
            }
            if (vendedor.getCpf().toLowerCase().contains(lowerCaseFilter)) {
                return true;
            }
            if (vendedor.getCelular().toLowerCase().contains(lowerCaseFilter)) {
                return true;
            }
            return false;
        });
    }
    
    /**
     * The code column holds the id as text written by String.valueOf and is parsed back here; a
     * parse failure or a missing scene ends in the error alert.
     */
    private void tabelaFuncionarioMouseDoubleClicked(VendedorFX selected) {
        try {
            long id = Long.parseLong(selected.getCodigo());
            Stage cadastroStage = new Stage();
            
            TelaCadastroVendedor cadastroVendedorContent = new TelaCadastroVendedor();
            Scene scene = new Scene(cadastroVendedorContent);
            cadastroStage.setScene(scene);
            cadastroStage.setTitle("Edição de Vendedor");
            cadastroStage.initOwner(this.getScene().getWindow());
            cadastroStage.initModality(Modality.APPLICATION_MODAL);
            
            // The id reaches the form before the window is shown, and the same hide listener
            // reloads the table afterwards.
            cadastroVendedorContent.setaDadosVendedor(id);
            
            cadastroStage.setOnHiding(e -> mostrarVendedores());
            cadastroStage.show();
            cadastroStage.centerOnScreen();
            
        } catch (Exception ex) {
            new Alert(Alert.AlertType.ERROR, "Erro ao abrir formulário de edição: " + ex.getMessage()).showAndWait();
        }
    }

    /**
     * The selection check backs up the disabled button. Only an explicit YES deletes; NO, or
     * closing the dialog, which gives an empty Optional, leaves the record untouched.
     */
    private void btndeleteActionPerformed() {
        VendedorFX selected = tabelaFuncionario.getSelectionModel().getSelectedItem();
        if (selected == null) {
            new Alert(Alert.AlertType.WARNING, "Selecione um funcionário para excluir.", ButtonType.OK).showAndWait();
            return;
        }
        
        long id = Long.parseLong(selected.getCodigo());
        
        Optional<ButtonType> result = new Alert(Alert.AlertType.CONFIRMATION, "Tem certeza que deseja excluir o funcionário " + selected.getNome() + "?", ButtonType.YES, ButtonType.NO).showAndWait();
        if (result.isPresent() && result.get() == ButtonType.YES) {
            try {
                // The refresh is queued, so it runs after this handler finishes. If the DAO
                // throws, the table is not reloaded and the alert points to associated records as
                // the likely cause.
                vendedorDao.deleteVendedor(new Vendedor(id));
                mostrarVendedores();
                btndelete.setDisable(true);
            } catch (Exception e) {
                new Alert(Alert.AlertType.ERROR, "Erro ao excluir funcionário. Verifique se há registros associados.", ButtonType.OK).showAndWait();
            }
        }
    }
}
