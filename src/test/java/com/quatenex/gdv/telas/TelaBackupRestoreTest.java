/*
 * Drives the backup and restore screen end to end. A cash register is saved, and a .tar.gz backup
 * is made through the screen's own button into a folder under the test working directory. A second
 * register is saved, and then two restores follow. The first uses an archive whose only entry path
 * climbs out of the target folder and must end in an I/O error with both registers kept. The
 * second uses the real backup, which must report success, remove a stale transaction log and bring
 * back only the first register.
 */
package com.quatenex.gdv.telas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatenex.gdv.TesteFx;
import com.quatenex.gdv.controller.CaixaDao;
import com.quatenex.gdv.model.Caixa;
import com.quatenex.gdv.utilitarios.HibernateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TelaBackupRestoreTest {

    @BeforeAll
    static void inicia() throws Exception {
        TesteFx.inicia();
    }

    @Test
    void backupEmTarGzERestauracaoDevolvemOsDadosDaquelaHora() throws Exception {
        salvaCaixa("CX-ANTES");
        File raiz = new File(System.getProperty("user.dir"));
        File backup = new File(raiz, "gdvBackup/copia.tar.gz");
        // Deleting any leftover copy first means the later length check proves that this run wrote
        // the file.
        backup.delete();
        TelaBackupRestore tela = TesteFx.naFx(() -> {
            TelaBackupRestore t = new TelaBackupRestore();
            t.show();
            ComboBox<File> unidades = TesteFx.no(t, ComboBox.class);
            // The drive list is replaced with just the working directory, so the backup is written
            // under gdvBackup there, where the test expects copia.tar.gz.
            unidades.setItems(FXCollections.observableArrayList(raiz));
            unidades.setValue(raiz);
            TesteFx.no(t, TextField.class).setText("copia");
            return t;
        });
        String aviso = TesteFx.responde(() -> TesteFx.botao(tela, "Efetuar Backup").fire(), ButtonType.OK);
        assertTrue(aviso.startsWith("Backup efetuado com sucesso"), aviso);
        assertTrue(backup.length() > 0);

        salvaCaixa("CX-DEPOIS");

        File malicioso = new File(raiz, "malicioso.tar.gz");
        try (TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(malicioso)))) {
            byte[] conteudo = "x".getBytes(StandardCharsets.UTF_8);
            TarArchiveEntry entrada = new TarArchiveEntry("../fora.txt");
            entrada.setSize(conteudo.length);
            tar.putArchiveEntry(entrada);
            tar.write(conteudo);
            tar.closeArchiveEntry();
        }
        // restaurar first asks for confirmation, answered YES here, and a second alert then
        // reports the outcome, which respondeAlerta answers and returns.
        TesteFx.responde(() -> tela.restaurar(malicioso), ButtonType.YES);
        assertTrue(TesteFx.respondeAlerta(ButtonType.OK).startsWith("Erro de I/O durante a restauração"));
        assertEquals(List.of("CX-ANTES", "CX-DEPOIS"), nomesDosCaixas());

        // Um log de transações antigo na pasta do banco, que o backup não traz: a restauração o apaga.
        HibernateUtil.close();
        // The log goes into gdv/HSQLDB under the working directory, the same gdv folder that
        // TesteFx.inicia clears when the test class starts.
        Path log = Paths.get(raiz.getPath(), "gdv", "HSQLDB", "gdvData.log");
        Files.writeString(log, "COMMIT\n");
        TesteFx.responde(() -> tela.restaurar(backup), ButtonType.YES);
        assertTrue(TesteFx.respondeAlerta(ButtonType.OK).startsWith("Restauração concluída"));
        assertTrue(!Files.exists(log));
        // Only the register saved before the backup remains, so the restore replaced the data
        // rather than merging the backup into it.
        assertEquals(List.of("CX-ANTES"), nomesDosCaixas());
    }

    private static void salvaCaixa(String nome) {
        Caixa caixa = new Caixa();
        caixa.setDescr(nome);
        new CaixaDao().salvaCaixa(caixa);
    }

    private static List<String> nomesDosCaixas() {
        return new CaixaDao().listaCaixa().stream().map(Caixa::getDescr).collect(Collectors.toList());
    }
}
