/*
 * Product category with a generated id and a required, unique name.
 */
package com.quatenex.gdv.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Categoria de produto, de nome único.
 */
@Entity
public class Categoria {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(unique = true, nullable = false)
    private String nome;

    /**
     * No-arg constructor for Hibernate; nome stays null until the row is loaded.
     */
    public Categoria() {
    }

    public Categoria(String nome) {
        this.nome = nome;
    }

    public Long getId() { return id; }
    public String getNome() { return nome; }

    /**
     * Prints as the bare name: new Categoria("Bebidas") prints Bebidas.
     */
    @Override
    public String toString() {
        return nome;
    }
}
