package androidx.databinding;

/**
 * The app's mapper, which the data binding runtime loads: it joins this module's mapper and its
 * dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.brivitro.bluetoothprint.DataBinderMapperImpl());
    }
}
