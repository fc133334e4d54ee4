/*
 * Tells DiffUtil that two services are the same item, with the same contents, only when their
 * names are equal and non-null. A null name on the first service makes both checks false, so that
 * item always counts as changed.
 */
package app.channel.list;

import androidx.recyclerview.widget.DiffUtil;

import app.model2.BaseService;

public final class BouquetDiffCallback extends DiffUtil.ItemCallback<BaseService> {

    @Override
    public final boolean areContentsTheSame(final BaseService service, final BaseService service2) {
        return service.getName() != null && service.getName().equals(service2.getName());
    }

    @Override
    public final boolean areItemsTheSame(final BaseService BaseService, final BaseService BaseService2) {
        return BaseService.getName() != null && BaseService.getName().equals(BaseService2.getName());
    }
}
