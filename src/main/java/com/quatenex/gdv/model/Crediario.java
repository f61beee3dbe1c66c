/*
 * Credit sale of one client, with the payments received against it. The client and the payments
 * are loaded with the sale, so both can be read after the DAO's session closes.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Compra a prazo de um cliente, com os pagamentos recebidos.
 */
@Entity
public class Crediario {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private LocalDate data;
    private BigDecimal valor;

    @ManyToOne(fetch = FetchType.EAGER)
    private Cliente cliente;

    /**
     * Owned by Pagamento.crediario and not cascaded. Saving a Crediario leaves its payments
     * untouched, and a payment joins this list only after it is saved with setCrediario pointing
     * here. Loaded eagerly by its own select.
     */
    @OneToMany(mappedBy = "crediario", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private List<Pagamento> pagamentos = new ArrayList<>();

    public Long getId() { return id; }
    public LocalDate getData() { return data; }
    public BigDecimal getValor() { return valor; }
    public Cliente getCliente() { return cliente; }
    public List<Pagamento> getPagamentos() { return pagamentos; }
}
