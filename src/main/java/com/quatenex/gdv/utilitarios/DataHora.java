package com.quatenex.gdv.utilitarios;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Objects;

/**
 * Classe utilitária para manipulação de Data e Hora usando a API java.time.
 */
public class DataHora {

    // Formato padrão para exibição de hora
    private static final DateTimeFormatter HORA_FORMATADA = DateTimeFormatter.ofPattern("HH:mm:ss");
    
    // Formato padrão para exibição de data
    private static final DateTimeFormatter DATA_FORMATADA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    // -------------------------------------------------------------------
    // 1. MÉTODOS DE LEITURA (Getters)
    // -------------------------------------------------------------------

    /**
     * Lê e retorna a hora atual do sistema.
     * @return String com a hora atual formatada (HH:mm:ss).
     */
    public String lerHora() {
        // Uses the system default time zone and a 24-hour clock, so 2:05:09 PM reads as 14:05:09.
        return LocalTime.now().format(HORA_FORMATADA);
    }

    /**
     * Lê e retorna a data atual do sistema.
     * @return String com a data atual formatada (dd/MM/yyyy).
     */
    public String lerData() {
        // Uses the system default time zone; day and month are always two digits.
        return LocalDate.now().format(DATA_FORMATADA);
    }

    // -------------------------------------------------------------------
    // 2. MÉTODOS DE HORA (CRONÔMETRO)
    // -------------------------------------------------------------------

    /**
     * Calcula o tempo decorrido entre dois momentos em milissegundos (ms).
     * @param horaInicio O momento de início (LocalDateTime).
     * @param horaFim O momento de fim (LocalDateTime).
     * @return O tempo decorrido em milissegundos.
     */
    public long calcularDiferencaEmMillis(LocalDateTime horaInicio, LocalDateTime horaFim) {
        // A null argument throws NullPointerException with this message before any calculation.
        // The result is made absolute, so argument order does not matter: start 10:00:00 and end
        // 09:59:58 give 2000.
        Objects.requireNonNull(horaInicio, "A data inicial não pode ser nula");
        Objects.requireNonNull(horaFim, "A data final não pode ser nula");
        
        // Calcula a duração entre os dois pontos no tempo
        // Duration.between() pode retornar valores negativos se a ordem estiver invertida
        return Duration.between(horaInicio, horaFim).abs().toMillis();
    }

    // -------------------------------------------------------------------
    // 3. MÉTODOS DE DATA (CALENDÁRIO)
    // -------------------------------------------------------------------

    /**
     * Calcula a diferença em dias entre duas datas.
     * @param dataInicio A data inicial.
     * @param dataFim A data final.
     * @return Um array de long: [dias, 0, 0, 0].
     */
    public long[] calcularDiferencaCompleta(LocalDate dataInicio, LocalDate dataFim) {
        // Counts whole calendar days as an absolute value, so order does not matter; dates one day
        // apart give {1, 0, 0, 0}. Indexes 1 to 3 are always zero.
        Objects.requireNonNull(dataInicio, "A data inicial não pode ser nula");
        Objects.requireNonNull(dataFim, "A data final não pode ser nula");
        
        // Calcula o número total de dias entre as duas datas
        long totalDias = Math.abs(ChronoUnit.DAYS.between(dataInicio, dataFim));

        // Apenas os dias são calculados; as demais posições ficam em zero.
        return new long[] { totalDias, 0, 0, 0 }; 
    }
}
