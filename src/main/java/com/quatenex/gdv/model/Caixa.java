/*
 * Persistent cash register that the screens fill through setters. Hibernate reads and writes the
 * fields directly, because the id annotation sits on a field.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Caixa da loja, identificado por um nome único.
 */
@Entity
public class Caixa {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Saving a second register with the same descr fails at commit. Persistencia then rolls back
     * and rethrows the PersistenceException.
     */
    @Column(unique = true, nullable = false)
    private String descr;

    /**
     * Status, amounts and dates can only be written from Java, since only id and descr have
     * getters.
     */
    private String status;
    private BigDecimal valorAbertura;
    private BigDecimal valorFechamento;
    private LocalDate dtabertura;
    private LocalDate dtfechamento;

    public Long getId() { return id; }
    public String getDescr() { return descr; }
    public void setDescr(String descr) { this.descr = descr; }
    public void setStatus(String status) { this.status = status; }
    public void setValorAbertura(BigDecimal valorAbertura) { this.valorAbertura = valorAbertura; }
    public void setValorFechamento(BigDecimal valorFechamento) { this.valorFechamento = valorFechamento; }
    public void setDtabertura(LocalDate dtabertura) { this.dtabertura = dtabertura; }
    public void setDtfechamento(LocalDate dtfechamento) { this.dtfechamento = dtfechamento; }
}
