/*
 * Department with a generated id and a name, both readable only through getters; Hibernate sets
 * the fields directly.
 */
package com.quatenex.gdv.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Departamento em que um funcionário trabalha.
 */
@Entity
public class Departamento {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String nome;

    public Long getId() { return id; }
    public String getNome() { return nome; }
}
