package com.draroria.legal.it.pec;

/**
 * Un indirizzo di posta: l'indirizzo e il nome del titolare
 *
 */
public class Address {
    private final String _address;
    private final String _name;

    /**
     * Costruttore
     * @param address L'indirizzo
     * @param name Il nome, o null se non presente
     */
    public Address(String address, String name) {
        _address = address;
        _name = name;
    }

    /**
     * L'indirizzo
     * @return L'indirizzo
     */
    public String getAddress() {
        return _address;
    }

    /**
     * Il nome
     * @return Il nome
     */
    public String getName() {
        return _name;
    }
}
