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
        // Splash.main binds the single-instance port before launching.
        Splash.main(args);
    }
}
