package androidx.databinding;

/**
 * The mapper DataBindingUtil creates: it hands every layout on to the app's own mapper, which
 * brings in the base adapters' mapper through its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // The app's mapper is the only one registered, so every layout lookup goes through it.
    addMapper(new com.tordevio.app.DataBinderMapperImpl());
  }
}
