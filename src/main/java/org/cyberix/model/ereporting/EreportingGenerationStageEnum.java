package org.cyberix.model.ereporting;

/**
 * Stage of an e-reporting period generation, recorded on the period when an attempt fails there.
 */
public enum EreportingGenerationStageEnum {
    DATA_COLLECTION,
    FILE_GENERATION,
    FILE_WRITING;

    /**
     * Label key is the class simple name plus the constant, e.g.
     * "EreportingGenerationStageEnum.FILE_WRITING".
     */
    public String getLabel() {
        // A constant with its own class body would report an anonymous subclass here and lose the
        // enum name.
        return this.getClass().getSimpleName() + "." + name();
    }
}
