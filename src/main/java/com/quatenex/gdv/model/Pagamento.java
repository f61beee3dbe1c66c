/*
 * Payment built with an amount, a date and a client, then linked to a credit sale and saved
 * through PagamentosDao.savePgto.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Pagamento recebido de um cliente sobre um crediário.
 */
@Entity
public class Pagamento {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private BigDecimal valor;
    private LocalDate data;

    @ManyToOne(fetch = FetchType.EAGER)
    private Cliente cliente;

    /**
     * Owning side of Crediario.pagamentos. A payment saved without setCrediario has a null link
     * and never appears in any crediário's list.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private Crediario crediario;

    public Pagamento() {
    }

    /**
     * Leaves crediario null; call setCrediario before saving.
     */
    public Pagamento(BigDecimal valor, LocalDate data, Cliente cliente) {
        this.valor = valor;
        this.data = data;
        this.cliente = cliente;
    }

    public BigDecimal getValor() { return valor; }
    public LocalDate getData() { return data; }
    public void setCrediario(Crediario crediario) { this.crediario = crediario; }
}
