package com.quatenex.gdv.utilitarios;

import com.quatenex.gdv.telas.TelaMasterApp;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tarefa em background (roda em uma Thread) para atualizar o campo de hora em
 * tempo real na tela principal.
 */
public class SetaHoraRealTime implements Runnable {

    // Logger para melhor rastreamento e depuração
    private static final Logger LOGGER = Logger.getLogger(SetaHoraRealTime.class.getName());

    private final DataHora dataHora;

    private Thread thread;
    /**
     * Volatile so the worker sees the write from stop() without holding the lock.
     */
    private volatile boolean running = false;

    public SetaHoraRealTime() {

        this.dataHora = new DataHora();

    }

    /**
     * Inicia a thread de execução.
     */
    public synchronized void start() {

        // Starting twice while running does nothing. Synchronized with stop, so the flag and the
        // thread change together.
        if (running) {

            return;

        }

        running = true;

        thread = new Thread(this, "SetaHoraRealTime");

        // A daemon thread, so the clock never keeps the JVM alive on its own.
        thread.setDaemon(true);
        thread.start();

        LOGGER.log(Level.INFO, "Thread de atualização de hora iniciada.");

    }

    /**
     * Para a thread de execução.
     */
    public synchronized void stop() {

        // The flag ends the loop at its next check. The interrupt wakes a pending sleep, so
        // stopping does not wait up to one or five seconds.
        running = false;

        if (thread != null) {

            thread.interrupt();
            LOGGER.log(Level.INFO, "Thread de atualização de hora solicitada para parada.");

        }
    }

    /**
     * Loop principal para atualizar a hora em tempo real.
     */
    @Override
    public void run() {

        // Each cycle is the update time plus 1000 ms, so ticks drift slightly from exact seconds.
        while (running) {

            try {

                // 1. Obtém a hora atual formatada (String)
                String horaAtual = dataHora.lerHora();

                // 2. Atualiza a hora na tela principal (TelaMasterApp)
                TelaMasterApp.setaHoraRealTimeApp(horaAtual);

                // 3. Pausa a Thread por 1 segundo (1000 milissegundos)
                Thread.sleep(1000);

            } catch (InterruptedException e) {

                // Interrupção encerra o loop (ex: chamada de stop())
                LOGGER.log(Level.INFO, "Thread SetaHoraRealTime interrompida.");
                // Restores the flag and leaves at once, even if running is still true.
                Thread.currentThread().interrupt(); // Restaura o status de interrupção
                break;

            } catch (Exception e) {

                // Captura de erros inesperados na atualização
                LOGGER.log(Level.SEVERE, "Erro inesperado ao atualizar hora em tempo real.", e);

                // Em caso de erro, espera mais tempo antes de tentar novamente
                try {

                    // Waits five seconds after an unexpected error. If interrupted here, the loop
                    // continues only while running is true, and stop clears it first.
                    Thread.sleep(5000);

                } catch (InterruptedException ex) {

                    Thread.currentThread().interrupt();

                }
            }
        }
    }
}
