/*
 * Holds one user's profile as private strings, including the pincode, userID and jabberid
 * identifiers, with getters, setters and a toString listing every field. No field is parsed or
 * validated, so values such as eta or dataNascita stay exactly as received. Only foto has a JSON
 * name that differs from its field name.
 */
package com.garrevex.whichapp.json;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    private String pincode;
    private String dataNascita;
    private String userID;
    private String nickname;
    private String nome;
    private String cognome;
    private String eta;
    private String sesso;
    private String citta;
    /**
     * Gson reads and writes this field under the key "img", so a JSON key named "foto" is ignored
     * and getJson output shows "img".
     */
    @SerializedName("img")
    private String foto;
    private String jabberid;

    public String getCitta() {
        return citta;
    }

    public String getCognome() {
        return cognome;
    }

    public String getDataNascita() {
        return dataNascita;
    }

    public String getEta() {
        return eta;
    }

    public String getFoto() {
        return foto;
    }

    public String getJabberid() {
        return jabberid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNome() {
        return nome;
    }

    public String getPincode() {
        return pincode;
    }

    public String getSesso() {
        return sesso;
    }

    public String getUserID() {
        return userID;
    }

    public void setCitta(String citta) {
        this.citta = citta;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public void setDataNascita(String dataNascita) {
        this.dataNascita = dataNascita;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setJabberid(String jabberid) {
        this.jabberid = jabberid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setSesso(String sesso) {
        this.sesso = sesso;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * Lists every field in declaration order with each value in single quotes; a null field prints
     * as 'null', which looks the same as the text "null", e.g. UserProfile{pincode='12',
     * dataNascita='null', ...}.
     */
    @Override
    public String toString() {
        return "UserProfile{" +
                "pincode='" + pincode + '\'' +
                ", dataNascita='" + dataNascita + '\'' +
                ", userID='" + userID + '\'' +
                ", nickname='" + nickname + '\'' +
                ", nome='" + nome + '\'' +
                ", cognome='" + cognome + '\'' +
                ", eta='" + eta + '\'' +
                ", sesso='" + sesso + '\'' +
                ", citta='" + citta + '\'' +
                ", foto='" + foto + '\'' +
                ", jabberid='" + jabberid + '\'' +
                '}';
    }
}
