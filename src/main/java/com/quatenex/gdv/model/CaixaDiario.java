/*
 * Read-only daily closing record: Hibernate fills the fields directly, and no setter or
 * constructor sets them. Java code here can read a closing but never build or change one.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Fechamento diário de um caixa: entradas, saídas, saldo e total do dia.
 */
@Entity
public class CaixaDiario {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Sort key of CaixaDao.listaCaixaDiario, newest first.
     */
    private LocalDate dataCaixa;
    private LocalTime horaFechamento;
    private String responsavel;
    private BigDecimal valorSaida;
    private BigDecimal valorEntradas;
    private BigDecimal saldo;
    private BigDecimal total;

    /**
     * Loaded together with the closing, so getCaixa still works after listaCaixaDiario has closed
     * its session.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Caixa caixa;

    public Long getId() { return id; }
    public LocalDate getDataCaixa() { return dataCaixa; }
    public LocalTime getHoraFechamento() { return horaFechamento; }
    public String getResponsavel() { return responsavel; }
    public BigDecimal getValorSaida() { return valorSaida; }
    public BigDecimal getValorEntradas() { return valorEntradas; }
    public BigDecimal getSaldo() { return saldo; }
    public BigDecimal getTotal() { return total; }
    public Caixa getCaixa() { return caixa; }
}
