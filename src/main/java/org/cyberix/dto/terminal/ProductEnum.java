/*
 * Maps product id strings to a boolean flag, which only "self" sets to true.
 */
package org.cyberix.dto.terminal;

public enum ProductEnum {

    SELF("self", true),

    SLM("slm", false);

    private String id;
    private boolean isSelf;

    ProductEnum(String id, boolean isSelf){
        this.id = id;
        this.isSelf=  isSelf;
    }

    public String getId() {
        return id;
    }

    public boolean getIsSelf() {
        return isSelf;
    }

    /**
     * Compares ids with equals, so the match is case-sensitive; a null or unknown id such as
     * "SELF" falls through and returns true, the same as "self".
     */
    public static boolean getValue(String queryProduct){
          for(ProductEnum enumProduct : ProductEnum.values()){
              if(enumProduct.getId().equals(queryProduct)){
                  return enumProduct.getIsSelf();
              }

          }
          return  true;
    }

}
