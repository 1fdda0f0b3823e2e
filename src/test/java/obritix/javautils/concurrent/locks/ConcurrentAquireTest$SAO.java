package obritix.javautils.concurrent.locks;

class SAO implements SharedAccessObject {
  String id;

  public SAO(String id) {
    this.id = id;
  }

  /**
   * The instance itself is the code, so two SAO objects with equal ids lock separately.
   */
  public Object getUniqueCode() {
    return this;
  }

  @Override
  public String toString() {
    return id;
  }
}
