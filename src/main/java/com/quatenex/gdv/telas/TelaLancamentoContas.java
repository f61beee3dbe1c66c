/*
 * Builds a JavaFX window for entering one payable or receivable account and saving it. The
 * constructor puts the form from createLayout inside a ScrollPane and fixes the window size.
 * createLayout creates and styles every input, adds a listener that keeps the status choices in
 * step with the account type, and binds the Salvar button to salvarConta. salvarConta reads the
 * same input fields, checks title, value and due date, fills a Conta, persists it through
 * ContaDao, asks TelaContas to refresh its lists, and closes the window on success.
 */
package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.ContaDao;
import com.quatenex.gdv.model.Conta;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.persistence.PersistenceException;

/**
 * Tela branca para lançamento de Contas a Pagar/Receber.
 * Inclui layout com rolagem, campos detalhados e cor de destaque amarela.
 */
public class TelaLancamentoContas extends Stage {

    /**
     * Used for image-loading warnings and for failures while saving.
     */
    private static final Logger LOGGER = Logger.getLogger(TelaLancamentoContas.class.getName());
    
    // Paleta de Cores GDV
    private static final String PRIMARY_COLOR = "#FFE600"; // Amarelo (Destaque)
    private static final String SECONDARY_COLOR = "#2D3276"; // Azul Escuro (Típico)
    private static final String BACKGROUND_COLOR = "#FFFFFF"; // Branco
    
    // Estilos de texto
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-font-size: 13px;";
    /**
     * Used for tipo and txtvalor; createLayout appends extra CSS properties to it for those
     * controls.
     */
    private static final String INPUT_STYLE_HIGHLIGHT = "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8px 10px; -fx-min-height: 38px;";
    private static final String INPUT_STYLE_NORMAL = "-fx-background-color: white; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 8px 10px; -fx-min-height: 38px; -fx-border-color: #CCCCCC; -fx-border-width: 1;";
    private static final String BUTTON_STYLE_HIGHLIGHT = "-fx-background-color: " + SECONDARY_COLOR + "; -fx-text-fill: #FFFFFF; -fx-font-weight: bold; -fx-background-radius: 5; -fx-padding: 12 25 12 25; -fx-font-size: 14px;";
    
    // Campos de Dados
    public ComboBox<String> tipo;
    /**
     * These input fields stay null until the constructor runs createLayout, which assigns them;
     * salvarConta reads them.
     */
    private TextField txttitulo, txtvalor;
    private DatePicker vencimento;
    private TextField docNumero, boletoNumero;
    private Spinner<Integer> parcelas;
    private TextField cedente;
    private ComboBox<String> banco, txtstatus;

    /**
     * Each window owns its own DAO, created along with the window.
     */
    private final ContaDao contaDao = new ContaDao();

    /**
     * The parent becomes the owner; with modal true, input to every other window of the
     * application is blocked until this one closes.
     */
    public TelaLancamentoContas(Stage parent, boolean modal) {
        initOwner(parent);
        initModality(modal ? Modality.APPLICATION_MODAL : Modality.NONE);
        setTitle("Lançamento de Contas");
        
        // Cria um ScrollPane para garantir que todos os campos sejam visíveis
        ScrollPane scrollPane = new ScrollPane();
        scrollPane.setFitToWidth(true);
        // The content keeps its preferred height, so a vertical scroll bar appears when the form
        // is taller than the window.
        scrollPane.setFitToHeight(false); // Permite que o ScrollPane se ajuste pelo tamanho preferencial do VBox
        scrollPane.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: transparent;");

        VBox layout = createLayout();
        scrollPane.setContent(layout); // Envolve o VBox com o ScrollPane

        // The scene gets no explicit size; the window size set below decides what is visible.
        Scene scene = new Scene(scrollPane); // A Scene contém o ScrollPane
        setScene(scene);
        
        // Tamanho da janela
        double dialogWidth = 650; 
        double dialogHeight = 580;
        
        // A fixed 650 by 580 window; the scroll pane keeps fields reachable if the form needs more
        // height.
        setWidth(dialogWidth);
        setHeight(dialogHeight);
        centerOnScreen();
    }
    
    /**
     * Auxiliar para carregar ícones
     */
    private ImageView getImageView(String path) {
        // Caminhos em /imagens/ são lidos de /img/
        String correctedPath = path.replace("/imagens/", "/img/");
        
        // A leading slash makes the classpath lookup absolute, so "/imagens/x.png" becomes
        // "/img/x.png", while "/img/easy_salvar.png" passes through unchanged; null is returned
        // when the resource is absent or fails to load, and the caller passes that result straight
        // to the Button as its graphic.
        try {
            // Tenta carregar o recurso
            try (InputStream is = getClass().getResourceAsStream(correctedPath)) {
                // A null stream means the resource was not found, so control falls through to
                // return null.
                if (is != null) {
                    ImageView view = new ImageView(new Image(is));
                    // The image is fitted into a 20 by 20 box whatever its source size.
                    view.setFitHeight(20);
                    view.setFitWidth(20);
                    return view;
                }
            }
        } catch (Exception e) {
            // The exception object is passed as the {0} parameter of the message.
            LOGGER.log(Level.WARNING, "Erro ao carregar imagem: {0}", e);
        }
        return null;
    }

    /**
     * Must run before salvarConta or the tipo listener can do anything, because it assigns every
     * input field used there.
     */
    private VBox createLayout() {
        // Inicialização de Campos
        tipo = new ComboBox<>();
        tipo.getItems().addAll("PAGAR", "RECEBER");
        tipo.setValue("PAGAR");

        txttitulo = new TextField();
        txttitulo.setPromptText("Descrição da Conta");
        
        // Starts at a formatted zero, which salvarConta rejects, so the user has to type a
        // positive value before saving.
        txtvalor = new TextField(MonetaryUtils.formatCurrency(BigDecimal.ZERO)); 
        MonetaryUtils.setupMonetaryField(txtvalor);
        
        // Default due date is 30 days from today, for example the 1st of a 31-day month gives the
        // 31st.
        vencimento = new DatePicker(LocalDate.now().plusDays(30));
        
        docNumero = new TextField();
        docNumero.setPromptText("N° Documento (Único)");
        boletoNumero = new TextField();
        boletoNumero.setPromptText("N° Boleto"); 
        
        // Installments range from 1 to 12, starting at 1.
        parcelas = new Spinner<>(1, 12, 1);
        
        cedente = new TextField();
        cedente.setPromptText("Cedente / Devedor (CPF/CNPJ)");
        
        banco = new ComboBox<>(FXCollections.observableArrayList("BANCO DO BRASIL", "CAIXA", "BRADESCO", "ITAU", "SANTANDER", "N/A"));
        banco.setValue("N/A");
        
        // Initial options match the PAGAR default; the listener replaces them whenever the type
        // changes.
        txtstatus = new ComboBox<>(FXCollections.observableArrayList("A PAGAR", "QUITADA"));
        txtstatus.setValue("A PAGAR");
        
        // Aplicando Estilos
        tipo.setStyle(INPUT_STYLE_HIGHLIGHT + "; -fx-min-width: 150px;");
        txttitulo.setStyle(INPUT_STYLE_NORMAL);
        txtvalor.setStyle(INPUT_STYLE_HIGHLIGHT + "; -fx-font-size: 16px;"); 
        vencimento.setStyle(INPUT_STYLE_NORMAL);
        docNumero.setStyle(INPUT_STYLE_NORMAL);
        boletoNumero.setStyle(INPUT_STYLE_NORMAL);
        parcelas.setStyle(INPUT_STYLE_NORMAL);
        cedente.setStyle(INPUT_STYLE_NORMAL);
        banco.setStyle(INPUT_STYLE_NORMAL);
        txtstatus.setStyle(INPUT_STYLE_NORMAL);

        // Lógica de atualização de status ao mudar o tipo
        tipo.valueProperty().addListener((obs, oldVal, newVal) -> {
            // RECEBER yields A RECEBER and RECEBIDA, while PAGAR or any other value yields A PAGAR
            // and QUITADA; the selection is then reset to the open status, dropping any earlier
            // paid or received choice.
            txtstatus.getItems().setAll("PAGAR".equals(newVal) ? "A PAGAR" : "A RECEBER", "PAGAR".equals(newVal) ? "QUITADA" : "RECEBIDA");
            txtstatus.setValue("PAGAR".equals(newVal) ? "A PAGAR" : "A RECEBER");
        });

        // --- Estrutura Visual ---
        Label titleLabel = new Label("NOVO LANÇAMENTO DE CONTA");
        titleLabel.setStyle("-fx-font-size: 18px; -fx-font-weight: bold; -fx-text-fill: " + SECONDARY_COLOR + ";");
        
        // Seleção do Tipo (PAGAR/RECEBER)
        HBox typeSelection = new HBox(15);
        typeSelection.setAlignment(Pos.CENTER_LEFT);
        
        // The label is an anonymous subclass whose instance initializer applies the style inline,
        // with the same CSS as LABEL_STYLE_DARK.
        typeSelection.getChildren().addAll(
            new Label("Tipo de Conta:") {{ setStyle("-fx-text-fill: #2D3276; -fx-font-weight: bold; -fx-font-size: 13px;"); }}, 
            tipo
        );

        // Grid de Entrada de Dados
        GridPane inputGrid = new GridPane();
        inputGrid.setVgap(12);
        inputGrid.setHgap(20);
        inputGrid.setPadding(new Insets(10));
        
        // The arguments are column, row, column span and row span, so the title label and field
        // span four columns starting at column 0.
        inputGrid.add(new Label("Título/Descrição:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 0, 4, 1);
        inputGrid.add(txttitulo, 0, 1, 4, 1);
        GridPane.setHgrow(txttitulo, Priority.ALWAYS);

        // Linha 2: Valor, Vencimento, Parcelas
        inputGrid.add(new Label("Valor (R$):") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 2);
        inputGrid.add(txtvalor, 0, 3);
        GridPane.setHgrow(txtvalor, Priority.ALWAYS);
        
        inputGrid.add(new Label("Vencimento:") {{ setStyle(LABEL_STYLE_DARK); }}, 1, 2);
        inputGrid.add(vencimento, 1, 3);
        GridPane.setHgrow(vencimento, Priority.ALWAYS);
        
        inputGrid.add(new Label("Parcelas:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 2);
        inputGrid.add(parcelas, 2, 3);
        GridPane.setHgrow(parcelas, Priority.ALWAYS);

        // Linha 3: Doc No., Boleto No., Banco
        inputGrid.add(new Label("Doc N°:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 4);
        inputGrid.add(docNumero, 0, 5);
        GridPane.setHgrow(docNumero, Priority.ALWAYS);
        
        inputGrid.add(new Label("N° Boleto:") {{ setStyle(LABEL_STYLE_DARK); }}, 1, 4);
        inputGrid.add(boletoNumero, 1, 5);
        GridPane.setHgrow(boletoNumero, Priority.ALWAYS);
        
        inputGrid.add(new Label("Banco:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 4);
        inputGrid.add(banco, 2, 5);
        GridPane.setHgrow(banco, Priority.ALWAYS);

        // Linha 4: Cedente, Status
        inputGrid.add(new Label("Cedente/Devedor:") {{ setStyle(LABEL_STYLE_DARK); }}, 0, 6, 2, 1);
        inputGrid.add(cedente, 0, 7, 2, 1);
        GridPane.setHgrow(cedente, Priority.ALWAYS);
        
        inputGrid.add(new Label("Status:") {{ setStyle(LABEL_STYLE_DARK); }}, 2, 6);
        inputGrid.add(txtstatus, 2, 7);
        GridPane.setHgrow(txtstatus, Priority.ALWAYS);

        // Botão Salvar
        Button btnSalvar = new Button("Salvar", getImageView("/img/easy_salvar.png"));
        // Saving happens on the JavaFX event thread, so the alerts in salvarConta block this
        // handler until dismissed.
        btnSalvar.setOnAction(e -> salvarConta());
        btnSalvar.setStyle(BUTTON_STYLE_HIGHLIGHT);
        
        HBox actionBox = new HBox();
        actionBox.setAlignment(Pos.CENTER_RIGHT);
        actionBox.getChildren().add(btnSalvar);

        // Layout Principal
        VBox layout = new VBox(15);
        layout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + SECONDARY_COLOR + "; -fx-border-width: 2; -fx-background-radius: 8;");
        layout.setPadding(new Insets(20));
        layout.setAlignment(Pos.TOP_LEFT);

        layout.getChildren().addAll(
            titleLabel, 
            new Separator(),
            typeSelection,
            new Separator(),
            inputGrid, 
            new Separator(),
            actionBox
        );
        
        // The grid takes any extra vertical space the VBox has.
        VBox.setVgrow(inputGrid, Priority.ALWAYS);

        return layout;
    }

    private void salvarConta() {
        // Parsed before validation so the value check below can compare it with zero.
        BigDecimal valorConta = MonetaryUtils.parseMonetaryValue(txtvalor.getText());

        // Only an empty title is rejected, so a title made of spaces passes; a value that parses
        // to zero or less, or a cleared date, also stops the save with an error alert.
        if (txttitulo.getText().isEmpty() || valorConta.compareTo(BigDecimal.ZERO) <= 0 || vencimento.getValue() == null) {
            new Alert(Alert.AlertType.ERROR, "Preencha Título, Valor e Vencimento corretamente.", ButtonType.OK).showAndWait();
            return;
        }

        try {
            Conta conta = new Conta();
            conta.setTitulo(txttitulo.getText());
            conta.setValor(valorConta); 
            conta.setVencimento(vencimento.getValue());
            conta.setTipo(tipo.getValue());
            
            // Sem número informado, gera um identificador a partir do tipo e do horário
            String docNum = docNumero.getText();
            if (docNum.isEmpty()) {
                // Builds the number from the first letter of the type and the current epoch
                // milliseconds, for example RECEBER at 123456789 ms gives "N/D-R-123456789".
                docNum = "N/D-" + tipo.getValue().substring(0, 1) + "-" + System.currentTimeMillis(); 
            }
            conta.setDocNumero(docNum); 
            
            conta.setBoletoNumero(boletoNumero.getText());
            conta.setParcelas(parcelas.getValue());
            conta.setCedente(cedente.getText());
            conta.setBanco(banco.getValue());
            conta.setStatus(txtstatus.getValue());
            
            // Any failure here or in the setters above is handled by the catch blocks, which keep
            // the window open.
            contaDao.salva(conta);
            new Alert(Alert.AlertType.INFORMATION, "Conta salva com sucesso!", ButtonType.OK).showAndWait();
            
            // The refresh is queued to run later on the FX thread, so this handler finishes and
            // the window closes before the TelaContas lists are reloaded.
            Platform.runLater(() -> {
                 TelaContas.mostrarContasPagar();
                 TelaContas.mostrarContasReceber();
            });

            // Reached only after a successful save; on any error the window stays open with the
            // typed values intact.
            this.close();
            
        } catch (PersistenceException ex) {
             // PersistenceException is caught before the general Exception handler, and every such
             // exception gets the duplicate-number message whatever its actual cause.
             LOGGER.log(Level.SEVERE, "Erro de Persistência ao salvar conta: {0}", ex.getMessage());
             new Alert(Alert.AlertType.ERROR, "Erro de Persistência: Este N° Documento ou Título já existe no sistema. Por favor, insira um Documento N° único.", ButtonType.OK).showAndWait();
        }
        catch (Exception ex) {
            // Any other failure shows its own message text to the user.
            LOGGER.log(Level.SEVERE, "Erro ao salvar conta: {0}", ex.getMessage());
            new Alert(Alert.AlertType.ERROR, "Erro ao salvar conta: " + ex.getMessage(), ButtonType.OK).showAndWait();
            
        }
    }

}
