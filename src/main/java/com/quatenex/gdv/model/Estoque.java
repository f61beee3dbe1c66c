/*
 * Stock of a product, readable only through getters; Hibernate fills the fields directly.
 */
package com.quatenex.gdv.model;

import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Estoque de um produto; tabela {@code estoque}.
 */
@Entity
public class Estoque {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Boxed Integer: an unset quantity or minimum is null, so compare only after a null check.
     */
    private Integer qtdeDisponivel;
    private Integer minimo;
    private String status;
    private String localizacao;
    private String unidade;
    private LocalDate validade;

    public Estoque() {
    }

    /**
     * Sets only quantity and unit. minimo, status, localizacao and validade stay null in the new
     * object.
     */
    public Estoque(Integer qtdeDisponivel, String unidade) {
        this.qtdeDisponivel = qtdeDisponivel;
        this.unidade = unidade;
    }

    public Long getId() { return id; }
    public Integer getQtdeDisponivel() { return qtdeDisponivel; }
    public Integer getMinimo() { return minimo; }
    public String getStatus() { return status; }
    public String getLocalizacao() { return localizacao; }
    public String getUnidade() { return unidade; }
    public LocalDate getValidade() { return validade; }
}
