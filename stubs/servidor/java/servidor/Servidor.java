// Stand-in for the app's PHP server, for tests only; it is not part of the app.
// It answers the app's GET calls under /app_fontes/ from an in-memory H2 database
// loaded from stubs/servidor/dados.sql, and serves the placeholder images in stubs/servidor/img/.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.h2.tools.RunScript;

public final class Servidor {

    private static final String VAZIO = "{\"Android\":[]}";

    private final Connection con;
    /** Table name in upper case -> table name as the schema has it. */
    private final Map<String, String> tabelas = new HashMap<>();
    /** Table name as the schema has it -> (column name in upper case -> column name as the schema has it). */
    private final Map<String, Map<String, String>> colunas = new HashMap<>();

    private Servidor(Connection con) throws SQLException {
        this.con = con;
        try (ResultSet rs = con.getMetaData().getColumns(null, "PUBLIC", null, null)) {
            while (rs.next()) {
                String t = rs.getString("TABLE_NAME");
                tabelas.put(t.toUpperCase(Locale.ROOT), t);
                String c = rs.getString("COLUMN_NAME");
                colunas.computeIfAbsent(t, k -> new HashMap<>()).put(c.toUpperCase(Locale.ROOT), c);
            }
        }
    }

    public static HttpServer iniciar(int porta) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        try (Reader r = Files.newBufferedReader(Path.of("stubs/servidor/dados.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(con, r);
        }
        Servidor s = new Servidor(con);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/", Servidor::naoEncontrado);
        http.createContext("/app_fontes/fontes/", s::fontes);
        http.createContext("/app_fontes/img/", Servidor::imagem);
        http.start();
        return http;
    }

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        iniciar(porta);
        System.out.println("Servidor em http://127.0.0.1:" + porta + "/app_fontes/");
    }

    private static void naoEncontrado(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }

    private static void imagem(HttpExchange ex) throws IOException {
        Path base = Path.of("stubs/servidor/img").toAbsolutePath().normalize();
        Path arquivo = base.resolve(ex.getRequestURI().getPath().substring("/app_fontes/img/".length())).normalize();
        if (!arquivo.startsWith(base) || !Files.isRegularFile(arquivo)) {
            naoEncontrado(ex);
            return;
        }
        byte[] corpo = Files.readAllBytes(arquivo);
        ex.getResponseHeaders().set("Content-Type",
                arquivo.toString().endsWith(".png") ? "image/png" : "application/octet-stream");
        ex.sendResponseHeaders(200, corpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(corpo);
        }
    }

    private void fontes(HttpExchange ex) throws IOException {
        System.out.println("servidor: " + ex.getRequestURI());
        String nome = ex.getRequestURI().getPath().substring("/app_fontes/fontes/".length());
        Map<String, String> p = new HashMap<>();
        String bruta = ex.getRequestURI().getRawQuery();
        if (bruta != null) {
            for (String parte : bruta.split("&")) {
                if (parte.isEmpty()) continue;
                int i = parte.indexOf('=');
                String k = i < 0 ? parte : parte.substring(0, i);
                String v = i < 0 ? "" : parte.substring(i + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(v, StandardCharsets.ISO_8859_1));
            }
        }
        String corpo;
        try {
            corpo = responder(nome, p);
        } catch (SQLException | RuntimeException e) {
            e.printStackTrace();
            corpo = VAZIO;
        }
        if (corpo == null) {
            naoEncontrado(ex);
            return;
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Body for the endpoint, or null when there is no such endpoint. */
    private String responder(String nome, Map<String, String> p) throws SQLException {
        switch (nome) {
            case "buscaporcampo.php": {
                String t = tabela(p.get("tabela"));
                String c = coluna(t, p.get("campo"));
                if (c == null) return VAZIO;
                return consulta("SELECT * FROM " + q(t) + " WHERE " + q(c) + " = ?", v(p, "valor"));
            }
            case "buscapor2campos.php": {
                String t = tabela(p.get("tabela"));
                String c1 = coluna(t, p.get("campo1"));
                String c2 = coluna(t, p.get("campo2"));
                if (c1 == null || c2 == null) return VAZIO;
                return consulta("SELECT * FROM " + q(t) + " WHERE " + q(c1) + " = ? AND " + q(c2) + " = ?",
                        v(p, "valor1"), v(p, "valor2"));
            }
            case "update.php": {
                String t = tabela(p.get("tabela"));
                String c = coluna(t, p.get("campo"));
                String cr = coluna(t, p.get("camporef"));
                if (c != null && cr != null) {
                    executa("UPDATE " + q(t) + " SET " + q(c) + " = ? WHERE " + q(cr) + " = ?",
                            v(p, "valor"), v(p, "valorref"));
                }
                return VAZIO;
            }
            case "addenviaremail.php":
                executa("DELETE FROM Enviarlista WHERE idevento = ?", v(p, "idevento"));
                executa("INSERT INTO Enviarlista (idevento, email, dia, mes, ano, hora) VALUES (?, ?, ?, ?, ?, ?)",
                        v(p, "idevento"), v(p, "email"), v(p, "dia"), v(p, "mes"), v(p, "ano"), v(p, "hora"));
                return VAZIO;
            case "removeenviaremail.php":
                executa("DELETE FROM Enviarlista WHERE idevento = ?", v(p, "idevento"));
                return VAZIO;
            case "pesquisalocal.php":
                return consulta("SELECT * FROM Locais WHERE LOCATE(LOWER(?), LOWER(nome)) > 0", v(p, "ref"));
            case "listalocais.php":
                return consulta("SELECT * FROM Locais WHERE categoria = ? AND cidade = ?",
                        v(p, "categoria"), v(p, "cidade"));
            case "listaeventoslocal.php":
                return consulta("SELECT e.*, l.nome AS \"local\", l.endereco AS \"enderecolocal\""
                        + " FROM Eventos e JOIN Locais l ON l.id = e.idlocal WHERE e.idlocal = ?", v(p, "idlocal"));
            case "listaingressos.php":
                return consulta("SELECT * FROM Ingressos WHERE idevento = ?", v(p, "idevento"));
            case "listatodoseventos.php":
                return consulta("SELECT * FROM Eventos");
            case "registrarlogin.php":
                executa("INSERT INTO Logins (iduser, os, versao, aparelho) VALUES (?, ?, ?, ?)",
                        v(p, "iduser"), v(p, "os"), v(p, "versao"), v(p, "aparelho"));
                return VAZIO;
            default:
                return null;
        }
    }

    private static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    private String tabela(String nome) {
        return nome == null ? null : tabelas.get(nome.toUpperCase(Locale.ROOT));
    }

    private String coluna(String tabela, String nome) {
        return tabela == null || nome == null ? null : colunas.get(tabela).get(nome.toUpperCase(Locale.ROOT));
    }

    /** Quotes a name taken from the schema. */
    private static String q(String nome) {
        return '"' + nome + '"';
    }

    private void executa(String sql, String... valores) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) ps.setString(i + 1, valores[i]);
            ps.executeUpdate();
        }
    }

    private String consulta(String sql, String... valores) throws SQLException {
        StringBuilder sb = new StringBuilder("{\"Android\":[");
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) ps.setString(i + 1, valores[i]);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                boolean primeira = true;
                while (rs.next()) {
                    sb.append(primeira ? "{" : ",{");
                    primeira = false;
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        if (i > 1) sb.append(',');
                        json(sb, md.getColumnLabel(i).toLowerCase(Locale.ROOT));
                        sb.append(':');
                        String valor = rs.getString(i);
                        json(sb, valor == null ? "" : valor);
                    }
                    sb.append('}');
                }
            }
        }
        return sb.append("]}").toString();
    }

    private static void json(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
