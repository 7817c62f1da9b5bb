/*
 * Holds one contact's details as plain strings, with getters and setters only. Beside the profile
 * fields it carries tel, pincodeRicerca and isPublic, but no jabberid or picture field as
 * UserProfile has.
 */
package com.garrevex.whichapp.json;

public class ContactJsn extends Response{

    /**
     * Every field, including eta, dataNascita and isPublic, is a String, so nothing here parses or
     * checks values; a caller needing a number, date or flag must convert it and handle null or
     * malformed text. The fields are package-private, so code in this package can also set them
     * without the setters.
     */
    String userID;
    String nickname;
    String nome;
    String cognome;
    String dataNascita;
    String eta;
    String sesso;
    String citta;
    String tel;
    String pincodeRicerca;
    String isPublic;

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

    public String getIsPublic() {
        return isPublic;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNome() {
        return nome;
    }

    public String getPincodeRicerca() {
        return pincodeRicerca;
    }

    public String getSesso() {
        return sesso;
    }

    public String getTel() {
        return tel;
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

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setPincodeRicerca(String pincodeRicerca) {
        this.pincodeRicerca = pincodeRicerca;
    }

    public void setSesso(String sesso) {
        this.sesso = sesso;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
