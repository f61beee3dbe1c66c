package com.quatenex.gdv.utilitarios;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javafx.scene.control.TextField;

/**
 * Utilidades para manipulação de valores monetários em aplicações Java/JavaFX,
 * focando no locale brasileiro (pt-BR) e precisão financeira (BigDecimal).
 */
public final class MonetaryUtils {

    // --- CONSTANTES ---
    
    /**
     * O Locale Brasileiro (Português-Brasil) usado para formatação e parsing.
     */
    public static final Locale BRAZIL_LOCALE = new Locale("pt", "BR");

    /**
     * Formatador primário de moeda (R$ ), usado para exibição e como primeira tentativa de parsing.
     */
    public static final NumberFormat CURRENCY_FORMATTER = NumberFormat.getCurrencyInstance(BRAZIL_LOCALE);
    
    /**
     * Formatador numérico (sem "R$", com vírgula como decimal), usado como segunda
     * tentativa de parsing e em formatBigDecimal.
     */
    public static final DecimalFormat MONETARY_PARSER;

    // Bloco estático para inicializar o formatador de parsing
    static {
        // pt-BR symbols give '.' for grouping and ',' for decimals. With the pattern below,
        // formatting always shows two decimals: 1234.5 becomes "1.234,50".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(BRAZIL_LOCALE);
        // Define o padrão esperado (ponto como milhar, vírgula como decimal)
        MONETARY_PARSER = new DecimalFormat("###,##0.00", symbols);
        
        // Configura o parse para usar BigDecimal, garantindo precisão monetária
        MONETARY_PARSER.setParseBigDecimal(true);
    }
    
    // Construtor private para impedir instanciação da classe utilitária
    private MonetaryUtils() {}


    // --- MÉTODOS DE CONVERSÃO E FORMATAÇÃO ---

    /**
     * Converte uma String representando um valor monetário
     * (ex: "R$ 1.234,56") em um objeto BigDecimal.
     * Utiliza parsing condicional para garantir sucesso.
     *
     * @param valor A String a ser convertida.
     * @return O valor como BigDecimal, arredondado para 2 casas decimais (escala 2). 
     * Retorna BigDecimal.ZERO em caso de erro de parsing ou string vazia.
     */
    public static BigDecimal parseMonetaryValue(String valor) {
        // Null, empty or blank input becomes zero instead of an exception.
        if (valor == null || valor.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        
        // The currency formatter requires its "R$" prefix, so plain text such as "1234,56" fails
        // here and goes to the second attempt. It parses from the start and ignores trailing text.
        // Any other exception also yields zero, so callers cannot tell zero from input that could
        // not be parsed.
        try {
            // 1. Tentativa Principal: Parsing usando o formatador de MOEDA (Locale.BR)
            // Isso lida com o valor formatado (R$ X.XXX,XX)
            Number parsedNumber = CURRENCY_FORMATTER.parse(valor);
            
            // Garante que o resultado é BigDecimal e forçamos a escala 2 aqui
            return parsedNumber instanceof BigDecimal 
                ? ((BigDecimal) parsedNumber).setScale(2, RoundingMode.HALF_UP)
                : new BigDecimal(parsedNumber.doubleValue()).setScale(2, RoundingMode.HALF_UP);
                
        } catch (ParseException e) {
            // 2. Tentativa Secundária: Parsing usando o formatador de NÚMERO (Parser, pt-BR)
            try {
                // Um texto com vírgula já está em pt-BR ("1.234,56"); sem vírgula, o '.' é o
                // separador decimal: "12.5" vira "12,5".
                String cleanedValue = valor.contains(",") ? valor : valor.replace('.', ',');

                // Tenta o parse novamente no formato pt-BR
                Number parsedNumber = MONETARY_PARSER.parse(cleanedValue);
                
                // Both attempts end at scale 2 with HALF_UP: a parsed 12.345 becomes 12.35 and
                // 12.344 becomes 12.34.
                return parsedNumber instanceof BigDecimal 
                    ? ((BigDecimal) parsedNumber).setScale(2, RoundingMode.HALF_UP)
                    : new BigDecimal(parsedNumber.doubleValue()).setScale(2, RoundingMode.HALF_UP);
                    
            } catch (ParseException ex) {
                // Falha ao parsear após 2 tentativas
                return BigDecimal.ZERO;
            }
        } catch (Exception e) {
            // Captura qualquer outra exceção
            return BigDecimal.ZERO;
        }
    }

    /**
     * Formata um objeto BigDecimal para String no formato monetário brasileiro (R$ 1.234,56),
     * garantindo 2 casas decimais. Este método é ideal para exibição.
     *
     * @param valor O BigDecimal a ser formatado.
     * @return A String formatada (R$ X.XXX,XX). Retorna R$ 0,00 se o valor for nulo.
     */
    public static String formatCurrency(BigDecimal valor) {
        // Null is shown as zero currency rather than throwing.
        if (valor == null) {
            return CURRENCY_FORMATTER.format(BigDecimal.ZERO);
        }
        // Rounds only for display. The BigDecimal passed in is not changed.
        return CURRENCY_FORMATTER.format(valor);
    }
    
    /**
     * Formata um valor monetário (BigDecimal) sem o símbolo de moeda
     * (ex: 1.234,56).
     *
     * @param valor O BigDecimal a ser formatado.
     * @return A String no formato TXT para edição.
     */
    public static String formatBigDecimal(BigDecimal valor) {
        // The same text MONETARY_PARSER produces for zero, so the editable form stays consistent.
        if (valor == null) {
            return "0,00"; // Valor padrão em formato editável
        }
        // Formata o número para 2 casas decimais com separador decimal (vírgula)
        return MONETARY_PARSER.format(valor.setScale(2, RoundingMode.HALF_UP));
    }


    // --- MÉTODOS DE UI / JAVAFX ASSIST ---

    /**
     * Adiciona um listener de Focus para o TextField, para formatar o valor monetário
     * ao sair do campo (perder o foco) e remover a formatação ao entrar (ganhar o foco).
     * @param field O TextField JavaFX a ser configurado.
     */
    public static void setupMonetaryField(TextField field) {
        // Both focus changes go through parseMonetaryValue, so text it cannot parse turns into
        // zero as soon as focus moves.
        field.focusedProperty().addListener((obs, oldVal, newVal) -> {
            if (!newVal) { // Saiu do campo (focus lost)
                BigDecimal value = parseMonetaryValue(field.getText());
                field.setText(formatCurrency(value));
            } else { // Entrou no campo (focus gained)
                // Exibe o número desformatado para facilitar a edição (ex: 1234,56)
                BigDecimal value = parseMonetaryValue(field.getText());
                // Shows digits with no symbol and no grouping, e.g. 1234,56. toPlainString avoids
                // scientific notation, and '.' becomes the decimal comma.
                field.setText(value.setScale(2, RoundingMode.HALF_UP).toPlainString().replace('.', ','));
            }
        });
    }
}
