/*
 * Builds a non-modal 800x600 window that shows a fixed, read-only help text. The constructor sets
 * the title and an optional icon, takes the text from getManualContent, puts it in a wrapping
 * TextArea inside a ScrollPane, and stacks a title label above that in a padded VBox. getAppIcon
 * returns null when the icon cannot be loaded, and the window then simply opens without an icon.
 */
package com.quatenex.gdv.telas;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.image.Image;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Janela de Diálogo para exibir o manual do sistema QuateNex.
 *
 * IMPLEMENTAÇÃO: Usando JavaFX (TextArea dentro de ScrollPane).
 */
public class TelaManualSistema extends Stage {

    /**
     * Used only by getAppIcon, to record icon load failures.
     */
    private static final Logger LOGGER = Logger.getLogger(TelaManualSistema.class.getName());

    // Constantes de Cor
    private static final String PRIMARY_COLOR = "#FFE600";
    private static final String SECONDARY_COLOR = "#2D3276";
    private static final String BACKGROUND_COLOR = "#FFFFFF";
    private static final String TEXT_COLOR = "#2D3276";
    /**
     * Shared bold dark text style; the title label appends its own font size to it.
     */
    private static final String LABEL_STYLE_DARK = "-fx-text-fill: " + TEXT_COLOR + "; -fx-font-weight: bold;";

    /**
     * Construtor da TelaManualSistema.
     */
    public TelaManualSistema() {
        // 1. Configurações de Título e Ícone
        this.setTitle("Manual do Sistema - QuateNex");
        // A null result means the icon resource was absent or failed to load, so nothing is added
        // to the icons list.
        Image appIcon = getAppIcon();
        if (appIcon != null) {
            this.getIcons().add(appIcon);
        }

        //2. Conteúdo do Manual
        String manualText = getManualContent();

        // 3. Layout JavaFX
        // Conteúdo do Manual (TextArea não editável)
        TextArea manualArea = new TextArea(manualText);
        // Read-only, so the user can scroll and select the text but not change it.
        manualArea.setEditable(false);
        manualArea.setWrapText(true);
        manualArea.setStyle(
                "-fx-font-family: monospace; -fx-font-size: 11pt; "
                + "-fx-text-fill: " + TEXT_COLOR + "; "
                + "-fx-control-inner-background: " + BACKGROUND_COLOR + ";"
        );

        // Painel de rolagem
        ScrollPane scrollPane = new ScrollPane(manualArea);
        // Fitting to both width and height stretches the TextArea to the viewport; with wrapping
        // on, long lines break at the window width instead of scrolling sideways.
        scrollPane.setFitToWidth(true);
        scrollPane.setFitToHeight(true);
        scrollPane.setStyle("-fx-background-color: " + BACKGROUND_COLOR + "; -fx-border-color: transparent;");

        // Layout Principal (VBox)
        VBox root = new VBox(10);
        root.setPadding(new Insets(10));
        root.setStyle("-fx-background-color: " + BACKGROUND_COLOR + ";");
        // Lets the scroll pane take all the vertical space left below the title when the window is
        // resized.
        VBox.setVgrow(scrollPane, Priority.ALWAYS);

        Label titleLabel = new Label("MANUAL DO SISTEMA QUATENEX");
        titleLabel.setStyle(LABEL_STYLE_DARK + "; -fx-font-size: 18px;");

        root.getChildren().addAll(titleLabel, scrollPane);

        // 4. Cria a Scene e Configura o Estagio
        Scene scene = new Scene(root, 800, 600);
        this.setScene(scene);

        //5. Configurações Adicionais
        this.initModality(Modality.NONE);
    }

    // Método Auxiliar de Recurso
    private Image getAppIcon() {
        try {
            // getResourceAsStream returns null when the resource is absent, and that case falls
            // through to return null without logging; try-with-resources closes the stream after
            // the Image has read it.
            try (InputStream is = getClass().getResourceAsStream("/img/easy_icon.png")) {
                if (is != null) {
                    return new Image(is);
                }
            }
        } catch (Exception e) {
            // Any exception during loading is logged as a warning and null is returned, so a bad
            // icon never stops the window from opening.
            LOGGER.log(Level.WARNING, "Erro ao carregar ícone principal da janela TelaManualSistema.", e);
        }
        return null;
    }

    // Conteúdo do manual
    private String getManualContent() {
        // One string with embedded line breaks, shown as is in a monospace font so that the rule
        // lines and the spaced-out heading line up.
        return "=======================================================\n"
                + "         M A N U A L   D O   S I S T E M A             \n"
                + "=======================================================\n"
                + "\nSeção 1: Primeiros Passos\n"
                + "-------------------------\n"
                + "1.1. Login: Use 'admin' e a senha padrão para acessar.\n"
                + "1.2. Configurações: Acesse 'Configurações' > 'Dados do Sistema' para inserir as informações da sua empresa.\n"
                + "\nSeção 2: Cadastro e Gestão\n"
                + "--------------------------\n"
                + "2.1. Clientes: Para cadastrar novos clientes, use o botão 'Clientes' na ToolBar ou no menu 'Arquivos'.\n"
                + "2.2. Produtos: O cadastro de produtos (acessível por 'Produtos') é essencial para as vendas PDV.\n"
                + "2.3. Estoque: Para ajustar ou consultar o estoque, utilize a função 'Estoque'.\n"
                + "\nSeção 3: Vendas e Financeiro\n"
                + "----------------------------\n"
                + "3.1. Venda PDV: Abre o módulo de Ponto de Venda. Inicie uma venda, adicione produtos e finalize o pagamento.\n"
                + "3.2. Caixa: Gerencie as movimentações de entrada e saída diárias. Necessário abrir o caixa antes de vender.\n"
                + "3.3. Sincronização: Utilize este recurso para enviar dados de vendas offline para o sistema QuateNex principal.\n"
                + "\nEm caso de dúvidas, consulte o suporte técnico.\n"
                + "=======================================================";
    }
}
