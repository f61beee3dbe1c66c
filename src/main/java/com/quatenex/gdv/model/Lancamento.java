/*
 * Cash entry that the four-argument constructor stamps with the current date and time. Afterwards
 * only the description and amount can be changed through setters.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Lançamento de caixa: tipo "ENTRADA" ou "SAIDA" (uma SAIDA é gravada com valor negativo).
 */
@Entity
public class Lancamento {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private LocalDate data;
    private LocalTime hora;
    private String tipo;
    private String descr;
    private BigDecimal valor;
    private String responsavel;

    /**
     * No-arg constructor used by Hibernate when loading; the fields stay null until they are
     * filled.
     */
    public Lancamento() {
    }

    /**
     * Lançamento feito agora (data e hora atuais).
     */
    public Lancamento(String tipo, BigDecimal valor, String descr, String responsavel) {
        // Date and time come from two separate now() calls on the system clock. listaLancamentos
        // sorts by data, then by hora.
        this.data = LocalDate.now();
        this.hora = LocalTime.now();
        this.tipo = tipo;
        // Stored as given, with no sign change: a SAIDA of 50.00 must be passed as -50.00.
        this.valor = valor;
        this.descr = descr;
        this.responsavel = responsavel;
    }

    public Long getId() { return id; }
    public LocalDate getData() { return data; }
    public LocalTime getHora() { return hora; }
    public String getTipo() { return tipo; }
    public String getDescr() { return descr; }
    public void setDescr(String descr) { this.descr = descr; }
    public BigDecimal getValor() { return valor; }
    public void setValor(BigDecimal valor) { this.valor = valor; }
    public String getResponsavel() { return responsavel; }
}
