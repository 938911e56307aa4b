/*
 * Holds the state of the upload in progress in one process-wide instance: the loaded form, its
 * file fields, the selected field, and idFront, method, remark and coreId. Screens reach it
 * through getInstance, and stored files are keyed by idFront joined to a field's naziv.
 */
package rs.tellera.dsadocuments;

import android.content.Context;

import rs.tellera.dsadocuments.models.Field;
import rs.tellera.dsadocuments.models.Form;

public class UploadSession {

    private String idFront; // objekat
    private Form form; // forma koju popunjavamo
    private Field[] fields; // polja za fotografisanje
    private Field selectedField; // trenutno selektovano polje
    private String method;
    private String remark;
    private int coreId;

    private static UploadSession instance;
    private UploadSession() { }

    /**
     * Created on the first call and then reused; clear() resets its fields instead of replacing
     * the instance.
     */
    public static UploadSession getInstance() {
        if(instance == null) {
            instance = new UploadSession();
        }
        return instance;
    }

    public String getIdFront() {
        return idFront;
    }

    public void setIdFront(String idFront) {
        this.idFront = idFront;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    /**
     * Joins idFront and the field's naziv with an underscore, for example "A7" and "lk" give
     * "A7_lk"; returns "" when the field or idFront is null.
     */
    public String getFileIdentifier(Field field)
    {
        if (field == null)
            return "";
        if (idFront == null)
            return "";
        return idFront + "_" + field.naziv;
    }

    /**
     * Same key as the one-argument form, built from the currently selected field.
     */
    public String getFileIdentifier()
    {
        if (selectedField == null)
            return "";
        if (idFront == null)
            return "";

        return idFront + "_" + selectedField.naziv;
    }

    public Field getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(Field selectedField) {
        this.selectedField = selectedField;
    }

    /**
     * fields becomes an empty array rather than null, so validate loops over nothing after a
     * clear.
     */
    public void clear() {
        form = null;
        selectedField = null;
        fields = new Field[0];
        idFront = null;
        coreId = 0;
        remark = null;
        method = null;
    }

    /**
     * Throws with the localized mandatory-fields message at the first obavezno field that has no
     * stored file paths; setFields must have run first, since the loop reads the array directly.
     */
    public void validate(Context context) throws Exception {
        for (Field field:this.fields) {
            if(field.obavezno) {
                String[] paths = FileManager.getInstance(context).getFilePaths(getFileIdentifier(field));
                if(paths.length == 0) {
                    throw new Exception(context.getString(R.string.mandatory_fields_error_msg));
                }
            }
        }
    }

    public void setFields(Field[] fields) {
        this.fields = fields;
    }

    public Field[] getFields() {
        return  fields;
    }

    /**
     * Counts stored file paths under the field's identifier; with no idFront the identifier is "".
     */
    public int numberOfFiles(Context context, Field field) {
        String name = getFileIdentifier(field);
        if (name == null)
            return 0;
        return FileManager.getInstance(context).getFilePaths(name).length;
    }

    public String getLabel() {
        if (selectedField == null)
            return "";

        return selectedField.labela;
    }
    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCoreId() {
        return this.coreId;
    }

    public void setCoreId(int coreId) { this.coreId = coreId; }
}
