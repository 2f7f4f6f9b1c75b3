/*
 * Converts a checkpoint between domain and wire form, copying its plain fields and passing the
 * nested location through a location mapper.
 */
package app.challenges

import app.challenges3.Checkpoint
import app.challenges3.Location2 as Location
import com.melvetor.api.retrofit.base.RetrofitMapper

/**
 * The location mapper defaults to LocationMapper but can be replaced through the constructor with
 * any mapper for the same types.
 */
internal class CheckpointMapper(
        private val locationMapper: RetrofitMapper<Location, RetrofitLocation> = LocationMapper()
) : RetrofitMapper<Checkpoint, RetrofitCheckpoint> {

    /**
     * Only location is delegated. A null checkedIn date passes through unchanged, and sort is
     * copied as given without reordering anything.
     */
    override fun toDomain(entity: RetrofitCheckpoint) = Checkpoint(
            idHash = entity.idHash,
            checkedIn = entity.checkedIn,
            location = locationMapper.toDomain(entity.location),
            description = entity.description,
            imageUrl = entity.imageUrl,
            infoLink = entity.infoLink,
            sort = entity.sort
    )

    /**
     * Mirrors toDomain field for field, so a round trip keeps every value.
     */
    override fun toRetrofit(entity: Checkpoint) = RetrofitCheckpoint(
            idHash = entity.idHash,
            checkedIn = entity.checkedIn,
            location = locationMapper.toRetrofit(entity.location),
            description = entity.description,
            imageUrl = entity.imageUrl,
            infoLink = entity.infoLink,
            sort = entity.sort
    )
}
