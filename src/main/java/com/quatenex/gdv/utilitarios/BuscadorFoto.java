package com.quatenex.gdv.utilitarios;

import com.quatenex.gdv.telas.TelaCadastroVendedor;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * All work happens in the constructor: creating this object opens the chooser at once and hands
 * any chosen path to TelaCadastroVendedor. No state is kept on the instance.
 */
public class BuscadorFoto {

    private static final Logger LOGGER = Logger.getLogger(BuscadorFoto.class.getName());

    /**
     * Abre a seleção de foto para o Vendedor.
     * @param parent O Stage (janela pai) do JavaFX.
     * @param modal Não utilizado no FileChooser.
     */
    public BuscadorFoto(Stage parent, boolean modal) {

        // 1. Cria o FileChooser do JavaFX
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Selecione o Arquivo de Imagem");

        // Define os filtros de extensão permitidas
        fileChooser.getExtensionFilters().addAll(
                new FileChooser.ExtensionFilter("Arquivos de Imagem", "*.png", "*.jpg", "*.jpeg")
        );

        // 2. Abre a janela de seleção de arquivo (bloqueia a execução do método aqui)
        File selectedFile = fileChooser.showOpenDialog(parent);

        // 3. Verifica o resultado
        if (selectedFile != null) {
            // Arquivo foi selecionado
            String absolutePath = selectedFile.getAbsolutePath();
            LOGGER.log(Level.INFO, "Foto selecionada para Vendedor: {0}", absolutePath);
            
            // Failures while passing the path to the form are only logged, so constructing this
            // object does not throw because of the form.
            try {
                // 1. Informa o caminho da foto à TelaCadastroVendedor.
                TelaCadastroVendedor.fotoFuncionarioPath = absolutePath;
                
                // 2. Dispara o método que exibe a foto na interface.
                TelaCadastroVendedor.mostrarFoto4x4FuncionarioNoFormulario();
                
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Erro ao comunicar o caminho da foto para TelaCadastroVendedor. Verifique se a tela está aberta.", e);
            }

        } else {
            // Usuário cancelou a ação.
            LOGGER.log(Level.INFO, "Seleção de foto cancelada pelo usuário.");
        }
    }
    
    // Chama o construtor principal com modal=true
    public BuscadorFoto(Stage parent) {
        // The two-argument constructor never reads modal, so this overload behaves exactly like
        // calling it with false.
        this(parent, true);
    }
}
