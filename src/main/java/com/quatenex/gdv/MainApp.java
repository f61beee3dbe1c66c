package com.quatenex.gdv;

/**
 * Ponto de entrada principal da aplicação.
 * Esta classe atua como um wrapper para a classe {@link Splash},
 * que é responsável por iniciar a aplicação JavaFX.
 */
public class MainApp {

    /**
     * Método principal que lança a aplicação JavaFX.
     * @param args Argumentos de linha de comando.
     */
    public static void main(String[] args) {
        // Launching here skips Splash.main, so no single-instance port is bound.
        Splash.launch(Splash.class, args);
    }
}
