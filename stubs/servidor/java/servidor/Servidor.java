// Stand-in for the app's PHP server, for the tests and the start command; it is not part of the app.
// It answers the app's GET calls under /app_fontes/ from an in-memory H2 database
// loaded from stubs/servidor/dados.sql, and serves the placeholder images in stubs/servidor/img/.
package servidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    public static ServerSocket iniciar(int porta) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        try (Reader r = Files.newBufferedReader(Path.of("stubs/servidor/dados.sql"), StandardCharsets.UTF_8)) {
            RunScript.execute(con, r);
        }
        Servidor s = new Servidor(con);
        ServerSocket socket = new ServerSocket(porta, 50, InetAddress.getLoopbackAddress());
        Thread aceitar = new Thread(() -> {
            while (true) {
                try {
                    s.atender(socket.accept());
                } catch (IOException e) {
                    return;
                }
            }
        }, "servidor");
        aceitar.setDaemon(true);
        aceitar.start();
        return socket;
    }

    public static void main(String[] args) throws Exception {
        int porta = Integer.parseInt(args[0]);
        iniciar(porta);
        System.out.println("Servidor em http://127.0.0.1:" + porta + "/app_fontes/");
        Thread.currentThread().join();
    }

    /**
     * One GET per connection. The request target is taken as it comes, as a lenient PHP host
     * does: the app sends some characters unencoded (a backslash in a description, for one),
     * which the JDK's HttpServer refuses.
     */
    private void atender(Socket cliente) {
        try (cliente) {
            BufferedReader in = new BufferedReader(new InputStreamReader(cliente.getInputStream(), StandardCharsets.ISO_8859_1));
            String alvo = in.readLine().split(" ")[1];
            while (!in.readLine().isEmpty()) {
                // the headers are not needed
            }
            int i = alvo.indexOf('?');
            String caminho = i < 0 ? alvo : alvo.substring(0, i);
            OutputStream out = cliente.getOutputStream();
            if (caminho.startsWith("/app_fontes/fontes/")) {
                System.out.println("servidor: " + alvo);
                String corpo = fontes(caminho.substring("/app_fontes/fontes/".length()), i < 0 ? null : alvo.substring(i + 1));
                responder(out, "application/json; charset=utf-8", corpo == null ? null : corpo.getBytes(StandardCharsets.UTF_8));
            } else if (caminho.startsWith("/app_fontes/img/")) {
                responder(out, "image/png", imagem(caminho.substring("/app_fontes/img/".length())));
            } else {
                responder(out, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 200 with the body, or 404 when there is none. */
    private static void responder(OutputStream out, String tipo, byte[] corpo) throws IOException {
        String cabecalho = corpo == null
                ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: " + tipo + "\r\nContent-Length: " + corpo.length + "\r\n";
        out.write((cabecalho + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (corpo != null) {
            out.write(corpo);
        }
        out.flush();
    }

    private static byte[] imagem(String nome) throws IOException {
        Path base = Path.of("stubs/servidor/img").toAbsolutePath().normalize();
        Path arquivo = base.resolve(nome).normalize();
        return arquivo.startsWith(base) && Files.isRegularFile(arquivo) ? Files.readAllBytes(arquivo) : null;
    }

    /** Body for the endpoint's raw query, or null when there is no such endpoint. */
    private String fontes(String nome, String bruta) {
        Map<String, String> p = new HashMap<>();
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
        try {
            return responder(nome, p);
        } catch (SQLException | RuntimeException e) {
            e.printStackTrace();
            return VAZIO;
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
