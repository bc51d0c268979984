/*
 * Carries one row's values between parsing and display as mutable fields. Each field is set and
 * read through plain accessors that do no parsing or checks. Every value is text except the two
 * coordinates, so ids, prices and dates keep whatever form the server sent. Four fields (diaf,
 * mesf, anof, horarioend) have setters but no getters here, so this class can write them but not
 * read them back.
 */
package domain.br.Objetos;

/**
 * Plain model that every list of the app fills from the server's rows; some lists reuse its
 * fields for other values (ticket flags, opening hours).
 */
public class MovieModel {

    /**
     * Each String field stays null until its setter runs, so a reader must expect null for any
     * value the row did not supply.
     */
    private String nome;
    private String categoria;
    private String local;
    private String enderecolocal;
    private String descricao;
    private String telefone;
    private String idlocal;
    private String iddoevento;
    private String valorevento;
    private String imagem;
    private String imagemurl;
    private String dia;
    private String mes;
    private String diai;
    private String mesi;
    private String anoi;
    private String diaf;
    private String mesf;
    private String anof;
    private String horariostart;
    private String horarioend;
    /**
     * The coordinates are primitives that default to 0.0. An unset position therefore reads as 0,
     * 0 rather than null and cannot be told apart from a real point there.
     */
    private double lat;
    private double lon;

    public String getNome() {
        return nome;
    }

    /**
     * Setters store the reference as given; an empty string is kept as empty, not turned into
     * null.
     */
    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getEnderecolocal() {
        return enderecolocal;
    }

    public void setEnderecolocal(String enderecolocal) {
        this.enderecolocal = enderecolocal;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public String getIdlocal() {
        return idlocal;
    }

    public void setIdlocal(String idlocal) {
        this.idlocal = idlocal;
    }

    public String getIddoevento() {
        return iddoevento;
    }

    public void setIddoevento(String iddoevento) {
        this.iddoevento = iddoevento;
    }

    public String getValorevento() {
        return valorevento;
    }

    public void setValorevento(String valorevento) {
        this.valorevento = valorevento;
    }

    public String getImagem() {
        return imagem;
    }

    /**
     * imagem and imagemurl are separate fields; setting one leaves the other unchanged.
     */
    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getImagemurl() {
        return imagemurl;
    }

    public void setImagemurl(String imagemurl) {
        this.imagemurl = imagemurl;
    }

    public String getDia() {
        return dia;
    }

    public void setDia(String dia) {
        this.dia = dia;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getDiai() {
        return diai;
    }

    public void setDiai(String diai) {
        this.diai = diai;
    }

    public String getMesi() {
        return mesi;
    }

    public void setMesi(String mesi) {
        this.mesi = mesi;
    }

    public String getAnoi() {
        return anoi;
    }

    public void setAnoi(String anoi) {
        this.anoi = anoi;
    }

    public void setDiaf(String diaf) {
        this.diaf = diaf;
    }

    public void setMesf(String mesf) {
        this.mesf = mesf;
    }

    public void setAnof(String anof) {
        this.anof = anof;
    }

    public String getHorariostart() {
        return horariostart;
    }

    public void setHorariostart(String horariostart) {
        this.horariostart = horariostart;
    }

    public void setHorarioend(String horarioend) {
        this.horarioend = horarioend;
    }

    /**
     * Returns 0.0 if setLat was never called.
     */
    public double getLat() {
        return lat;
    }

    /**
     * Any double is accepted, including values outside -90 to 90 or NaN; nothing is range-checked.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
