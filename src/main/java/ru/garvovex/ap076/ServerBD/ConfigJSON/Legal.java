package ru.garvovex.ap076.ServerBD.ConfigJSON;

/**
 * Both links stay null when the legal section omits them.
 */
public class Legal {
    private String terms;           // ссылка на условия использования
    private String policy;          // ссылка на политику конфиденциальности


    public String getTerms() {
        return terms;
    }
    public String getPolicy() {
        return policy;
    }
}
