/*
 * Bill record edited field by field through setters. ContaDao lists it by tipo, ordered by due
 * date.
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
 * Conta a pagar ("PAGAR") ou a receber ("RECEBER"), de número de documento único.
 */
@Entity
public class Conta {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String titulo;
    private BigDecimal valor;
    private LocalDate vencimento;
    /**
     * Must match ContaDao's filter exactly: a Conta saved with "pagar" in lower case is not
     * returned by listaContas("PAGAR"). There is no getter, so the value is only ever written.
     */
    private String tipo;

    /**
     * Required and unique. A save with a null or repeated document number fails at commit,
     * Persistencia rolls back, and the PersistenceException reaches the caller.
     */
    @Column(unique = true, nullable = false)
    private String docNumero;

    private String boletoNumero;
    /**
     * Boxed Integer, so the instalment count is null until it is set.
     */
    private Integer parcelas;
    private String cedente;
    private String banco;
    private String status;

    public Long getId() { return id; }
    public String getTitulo() { return titulo; }
    public void setTitulo(String titulo) { this.titulo = titulo; }
    public BigDecimal getValor() { return valor; }
    public void setValor(BigDecimal valor) { this.valor = valor; }
    public LocalDate getVencimento() { return vencimento; }
    public void setVencimento(LocalDate vencimento) { this.vencimento = vencimento; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public String getDocNumero() { return docNumero; }
    public void setDocNumero(String docNumero) { this.docNumero = docNumero; }
    public void setBoletoNumero(String boletoNumero) { this.boletoNumero = boletoNumero; }
    public Integer getParcelas() { return parcelas; }
    public void setParcelas(Integer parcelas) { this.parcelas = parcelas; }
    public String getCedente() { return cedente; }
    public void setCedente(String cedente) { this.cedente = cedente; }
    public void setBanco(String banco) { this.banco = banco; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
