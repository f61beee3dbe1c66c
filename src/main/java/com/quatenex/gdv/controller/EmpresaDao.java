/*
 * Reads the company as the row with the lowest id, empty when the table is empty, and saves it
 * with a merge.
 */
package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Empresa;

import java.util.Optional;

/**
 * Acesso aos dados da empresa (um único registro).
 */
public class EmpresaDao {

    public Optional<Empresa> dadosDaEmpresa() {
        return Persistencia.lista("FROM Empresa e ORDER BY e.id", Empresa.class).stream().findFirst();
    }

    public void registrarEmpresa(Empresa empresa) {
        Persistencia.salva(empresa);
    }
}
