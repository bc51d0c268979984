package domain.br;

/**
 * A user row as splash_screen reads it: the stored password and the id of a friend.
 */
public class UsuarioModel {

    private String senhabanco;
    private String usuariobanco;

    public String getSenhabanco() {
        return senhabanco;
    }

    public void setSenhabanco(String senhabanco) {
        this.senhabanco = senhabanco;
    }

    public String getUsuariobanco() {
        return usuariobanco;
    }

    public void setUsuariobanco(String usuariobanco) {
        this.usuariobanco = usuariobanco;
    }
}
