package com.quatenex.gdv.telas;

import com.quatenex.gdv.controller.LancamentoDao;
import com.quatenex.gdv.model.Lancamento;
import com.quatenex.gdv.utilitarios.MonetaryUtils;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import javax.persistence.PersistenceException;

/**
 * Dialog that edits the value and description of an existing Lancamento. It is filled through the
 * static setData rather than through its constructor.
 */
public class TelaEditaLancamento extends Stage {

    private static final Logger LOGGER = Logger.getLogger(TelaEditaLancamento.class.getName());
    
    // Color Palette
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    
    // Typography Settings
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-font-size: 13px;";
    
    // Input Styling
    private static final String INPUT_HIGHLIGHT_STYLE = "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR + "; -fx-font-weight: bold; -fx-background-radius: 5; -fx-border-radius: 5; -fx-padding: 8px 10px;";
    
    // Button Styling
    private static final String BUTTON_STYLE = "-fx-background-radius: 5; -fx-padding: 12 20 12 20; -fx-font-weight: bold; -fx-font-size: 14px;";
    
    // UI Components
    private TextField txtvalor;
    private TextArea txtobs;
    private Label txtid;
    private Button btnAtualizar;
    
    // Data Access Object
    private final LancamentoDao lancamentoDao = new LancamentoDao();
    private static TelaEditaLancamento instance;

    public TelaEditaLancamento() {
        // Only the most recently constructed dialog receives setData. A call made before any
        // dialog exists does nothing.
        instance = this; // Store instance for static methods
        
        setTitle("Modificar Lançamento");
        VBox mainLayout = createLayout();
        Scene scene = new Scene(mainLayout);
        setScene(scene);
        
        // Fixed dimensions
        double dialogWidth = 400;
        double dialogHeight = 350;
        setWidth(dialogWidth);
        setHeight(dialogHeight);
        setResizable(false);
        
        sizeToScene();
        centerOnScreen();
    }
    
    // Creates all UI components using JavaFX
    private VBox createLayout() {
        // Transaction value input
        txtvalor = new TextField();
        txtvalor.setPromptText("R$ 0.00");
        txtvalor.setStyle(INPUT_HIGHLIGHT_STYLE + "-fx-font-size: 18px;");
        
        // Aplica a formatação monetária ao campo de valor
        MonetaryUtils.setupMonetaryField(txtvalor); 
        
        // Observation text area
        txtobs = new TextArea();
        txtobs.setPromptText("Descrição detalhada do lançamento (opcional)");
        txtobs.setPrefRowCount(4);
        txtobs.setStyle("-fx-control-inner-background: #F8F8F8; -fx-background-radius: 5; -fx-padding: 8px; -fx-border-color: #CCCCCC;");
        
        // Label that holds the ID
        txtid = new Label("");
        // Hidden label that only carries the id for btnAtualizarActionPerformed. An empty text means
        // setData never supplied one.
        txtid.setVisible(false); 
        txtid.setStyle("-fx-text-fill: " + SECONDARY_COLOR + ";");
        
        // Update button
        btnAtualizar = new Button("Atualizar Lançamento");
        btnAtualizar.setOnAction(e -> btnAtualizarActionPerformed());
        btnAtualizar.setStyle(BUTTON_STYLE + "-fx-background-color: " + PRIMARY_COLOR + "; -fx-text-fill: " + SECONDARY_COLOR + ";");
        btnAtualizar.setMinWidth(150);
        
        // Main layout container
        VBox mainLayout = new VBox(15);
        mainLayout.setPadding(new Insets(20));
        mainLayout.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: " + PRIMARY_COLOR + "; -fx-border-width: 3; -fx-background-radius: 8; -fx-border-radius: 8;");
        
        // Button container
        HBox buttonBox = new HBox(10);
        buttonBox.setAlignment(Pos.CENTER_RIGHT);
        HBox idContainer = new HBox(txtid);
        HBox.setHgrow(idContainer, Priority.ALWAYS);
        // The growing id container takes the spare width, keeping the button at the right edge.
        buttonBox.getChildren().addAll(idContainer, btnAtualizar);
        
        // Add all components to main layout
        mainLayout.getChildren().addAll(
                new Label("MODIFICAR LANÇAMENTO") {{
                    setStyle(LABEL_STYLE_DARK + "; -fx-font-size: 16px;");
                }},
                new Separator(),
                new Label("VALOR DA TRANSAÇÃO:") {{
                    setStyle(LABEL_STYLE_DARK);
                }},
                txtvalor,
                new Label("OBSERVAÇÃO:") {{
                    setStyle(LABEL_STYLE_DARK);
                }},
                txtobs,
                buttonBox
        );
        
        // Make textarea grow to fill available space
        VBox.setVgrow(txtobs, Priority.ALWAYS);
        
        return mainLayout;
    }

    // Static method for setting data
    public static void setData(String id, BigDecimal valor, String obs) {
        // Deferred to the FX thread so callers on any thread can use it. The null check runs at
        // that later time, not at the call.
        Platform.runLater(() -> {
            if (instance != null) {
                // Set the monetary value formatted
                String valorFormatado = (valor != null) ? MonetaryUtils.formatCurrency(valor) : "";
                instance.txtvalor.setText(valorFormatado);
                
                instance.txtobs.setText(obs != null ? obs : "");
                instance.txtid.setText(id != null ? id : "");
                
                // Foca o campo de valor e re-formata o texto exibido
                Platform.runLater(() -> {
                    // Queued a second time, so it runs after the texts set above have been
                    // applied. The shown value is re-parsed and rewritten with two decimals and a
                    // comma, e.g. 100.005 becomes "100,01".
                    instance.txtvalor.requestFocus();

                    // A. Obter e normalizar o valor formatado para BigDecimal
                    BigDecimal value = MonetaryUtils.parseMonetaryValue(instance.txtvalor.getText());
                    
                    // B. Re-formatar o valor como string limpa com VÍRGULA (Ex: "100,00")
                    String valorEditavel = value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString().replace('.', ',');
                    instance.txtvalor.setText(valorEditavel); 
                });
            }
        });
    }

    // Implementation of the update button logic
    private void btnAtualizarActionPerformed() {
        // Stops before parsing, so an empty id is reported as missing rather than as a format
        // error.
        if (txtid.getText().isEmpty()) {
            new Alert(Alert.AlertType.ERROR, "ID do lançamento não encontrado.", ButtonType.OK).showAndWait();
            return;
        }

        // PersistenceException is caught before Exception so database failures get their own
        // message. On any failure the dialog stays open with its input intact.
        try {
            // A non-numeric id throws NumberFormatException, which is caught below.
            long id = Long.parseLong(txtid.getText());
            
            // 1. Fetch the original entity from the database
            Optional<Lancamento> optionalLancamento = lancamentoDao.getLancamento(id);

            // Sign rules: zero is rejected. A positive SAIDA value is stored negated, e.g. 50.00
            // becomes -50.00. A negative ENTRADA is rejected. Any other tipo, or an
            // already-negative SAIDA, keeps the typed sign.
            if (optionalLancamento.isPresent()) {
                // 2. Parse the value typed by the user (Ex: 100.00 or -100.00)
                BigDecimal novoValorComSinal = MonetaryUtils.parseMonetaryValue(txtvalor.getText());
                
                // Validations
                if (novoValorComSinal.compareTo(BigDecimal.ZERO) == 0) {
                     new Alert(Alert.AlertType.WARNING, "O valor não pode ser zero.", ButtonType.OK).showAndWait();
                     return;
                }

                // 3. Update the entity
                Lancamento l = optionalLancamento.get();
                
                // Logic: If existing entry is SAIDA, force negative value.
                if ("SAIDA".equals(l.getTipo()) && novoValorComSinal.compareTo(BigDecimal.ZERO) > 0) {
                    // If tipo is SAIDA but value is positive, force negative
                    l.setValor(novoValorComSinal.negate());
                } else if ("ENTRADA".equals(l.getTipo()) && novoValorComSinal.compareTo(BigDecimal.ZERO) < 0) {
                    // If tipo is ENTRADA but value is negative, show error
                    new Alert(Alert.AlertType.ERROR, "Uma ENTRADA não pode ser salva com valor negativo. Salve como SAÍDA.", ButtonType.OK).showAndWait();
                    return;
                } else {
                    // Standard update (keeps the sign typed by the user)
                    l.setValor(novoValorComSinal);
                }
                
                // The description is always replaced, even with an empty text.
                l.setDescr(txtobs.getText());

                // 4. Persist the entity
                lancamentoDao.salva(l);

                // Logs the stored value, after any sign change.
                LOGGER.log(Level.INFO, "Lançamento ID {0} modificado. Novo valor: {1}", new Object[]{id, l.getValor()});

                // 5. Refresh the entry tables
                TelaMasterCaixa.atualizarTabelasLancamentos();
                // Closes only after the save and the table refresh succeed.
                close();
            } else {
                new Alert(Alert.AlertType.ERROR, "Lançamento não encontrado no banco de dados.", ButtonType.OK).showAndWait();
            }
        } catch (NumberFormatException e) {
            LOGGER.log(Level.WARNING, "ID ou Valor inválido.", e);
            new Alert(Alert.AlertType.ERROR, "ID ou Valor inválido (verifique o formato).", ButtonType.OK).showAndWait();
        } catch (PersistenceException e) {
            LOGGER.log(Level.SEVERE, "Erro de persistência ao atualizar lançamento ID: {0}", txtid.getText());
            new Alert(Alert.AlertType.ERROR, "Erro ao atualizar lançamento: " + e.getMessage(), ButtonType.OK).showAndWait();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Erro inesperado ao atualizar lançamento.", e);
            new Alert(Alert.AlertType.ERROR, "Erro inesperado ao atualizar lançamento: " + e.getMessage(), ButtonType.OK).showAndWait();
        }
    }
}
