package com.quatenex.gdv;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class InstanciaUnicaTest {

    /**
     * Com a porta de instância única ocupada (como pela primeira cópia), uma segunda cópia mostra o
     * alerta "já está em execução" e fica esperando o usuário, em vez de cair antes de mostrá-lo.
     */
    @Test
    void segundaCopiaMostraOAlertaEmVezDeAbrir() throws Exception {
        File saida = new File(System.getProperty("user.dir"), "segunda-copia.log");
        try (ServerSocket primeiraCopia = new ServerSocket(2216)) {
            Process segunda = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), MainApp.class.getName())
                    .redirectErrorStream(true).redirectOutput(saida).start();
            try {
                String log = "";
                for (int i = 0; i < 100 && !log.contains("A aplicação já está em execução"); i++) {
                    Thread.sleep(100);
                    log = Files.readString(saida.toPath());
                }
                assertTrue(log.contains("A aplicação já está em execução"), log);
                assertTrue(!segunda.waitFor(5, TimeUnit.SECONDS), "a segunda cópia saiu sem mostrar o alerta:\n" + Files.readString(saida.toPath()));
                assertTrue(!log.contains("Exception"), log);
            } finally {
                segunda.destroyForcibly();
            }
        }
    }
}
