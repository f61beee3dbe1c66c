package com.quatenex.gdv.utilitarios;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every call to getConexao opens a new connection, with no pooling or reuse. Each caller owns the
 * connection it receives and must close it.
 */
public class FabricaConexao {

    // Logger para exibir informações de conexão e erros
    private static final Logger LOGGER = Logger.getLogger(FabricaConexao.class.getName());

    // DB_PATH: Caminho do arquivo HSQLDB dentro do diretório de trabalho, onde TelaBackupRestore restaura.
    private static final String DB_PATH = System.getProperty("user.dir") + File.separator + "gdv" + File.separator + "HSQLDB" + File.separator + "gdvData";

    // URL de conexão JDBC (HSQLDB em modo arquivo), também usada por HibernateUtil.
    static final String URL = "jdbc:hsqldb:file:" + DB_PATH;

    /**
     * These credentials go to DriverManager with URL. In HSQLDB file mode the database files live
     * under DB_PATH, built with File.separator.
     */
    static final String USER = "gdv";
    static final String PASSWORD = "CHANGE_ME";

    /**
     * Loaded by name, so a missing HSQLDB jar shows up only at runtime as ClassNotFoundException.
     */
    static final String DRIVER = "org.hsqldb.jdbcDriver";
    
    /**
     * Tenta estabelecer e retorna uma nova conexão JDBC com o banco de dados HSQLDB.
     * O chamador deve ser responsável por fechar (try-with-resources ou fecharConexao).
     * @return Objeto Connection para o banco de dados.
     * @throws RuntimeException se o driver não for encontrado ou a conexão falhar.
     */
    public static Connection getConexao() {
        Connection conexao = null;

        // Both checked failures are logged and rethrown unchecked, so this method never returns
        // null.
        try {
            // Carrega o driver (Deve ser feito antes de DriverManager.getConnection)
            Class.forName(DRIVER);
            
            // Tenta estabelecer a conexão
            conexao = DriverManager.getConnection(URL, USER, PASSWORD);
            
            LOGGER.log(Level.INFO, "Conexão JDBC estabelecida com sucesso para {0}", URL);
            return conexao;

        } catch (ClassNotFoundException ex) {
            // Captura se o driver não foi adicionado ao classpath
            LOGGER.log(Level.SEVERE, "Driver JDBC não encontrado: " + DRIVER, ex);
            // Relança como uma exceção de tempo de execução para forçar a tratada na chamada
            throw new RuntimeException("Driver JDBC não encontrado (" + DRIVER + ").", ex);
            
        } catch (SQLException ex) {
            // Captura problemas de conexão (ex: banco não existe, credenciais erradas)
            LOGGER.log(Level.SEVERE, "Falha ao conectar ao banco de dados em: " + URL, ex);
            // Relança como uma exceção de tempo de execução
            throw new RuntimeException("Falha na Conexão SQL: " + ex.getMessage(), ex);
        }
    }
    
    
    /**
     * Null or already-closed connections are skipped, so a second call is harmless. Errors on
     * close are only logged.
     */
    public static void fecharConexao(Connection conn) {
        try {
            if (conn != null && !conn.isClosed()) {
                conn.close();
                LOGGER.log(Level.INFO, "Conexão JDBC fechada com sucesso.");
            }
        } catch (SQLException ex) {
            LOGGER.log(Level.SEVERE, "Erro ao fechar conexão: " + ex.getMessage(), ex);
            // O erro ao fechar apenas é registrado, sem interromper o fluxo.
        }
    }
}
