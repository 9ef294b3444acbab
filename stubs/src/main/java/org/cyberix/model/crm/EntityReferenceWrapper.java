// Stand-in for the billing platform's EntityReferenceWrapper (a custom-field value pointing at an entity by class and code).
package org.cyberix.model.crm;

import java.io.Serializable;

public class EntityReferenceWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String classname;

    private String classnameCode;

    private String code;

    private Long id;

    public EntityReferenceWrapper() {
    }

    public EntityReferenceWrapper(String classname, String classnameCode, String code) {
        this.classname = classname;
        this.classnameCode = classnameCode;
        this.code = code;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getClassnameCode() {
        return classnameCode;
    }

    public void setClassnameCode(String classnameCode) {
        this.classnameCode = classnameCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isEmpty() {
        return code == null;
    }

    @Override
    public String toString() {
        return "EntityReferenceWrapper[classname=" + classname + ", classnameCode=" + classnameCode + ", code=" + code + "]";
    }
}
