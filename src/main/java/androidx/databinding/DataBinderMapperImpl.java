package androidx.databinding;

/**
 * What the data binding compiler generates under Gradle: DataBindingUtil instantiates this class
 * and asks the mappers it joins for the binding of a layout. Each part of the app that binds
 * layouts adds its own mapper here.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new de.talvovio.meincongstar.databinding.DataBinderMapperImpl());
        addMapper(new de.talvovio.meincongstar.databinding.ServiceScreensDataBinderMapper());
        addMapper(new de.talvovio.meincongstar.features.contractselection.DataBinderMapperImpl());
    }
}
