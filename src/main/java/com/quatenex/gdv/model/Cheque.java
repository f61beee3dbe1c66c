/*
 * Read-only cheque record. Hibernate fills the fields directly, and the class offers only getters,
 * so nothing here creates or changes a cheque.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Cheque recebido de um cliente.
 */
@Entity
public class Cheque {

    /**
     * The id has no getter, so a cheque is shown only through its data fields.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String numero;
    private BigDecimal valor;
    private LocalDate dataTroca;
    private String banco;
    private String clienteNome;

    public String getNumero() { return numero; }
    public BigDecimal getValor() { return valor; }
    public LocalDate getDataTroca() { return dataTroca; }
    public String getBanco() { return banco; }
    public String getClienteNome() { return clienteNome; }
}
