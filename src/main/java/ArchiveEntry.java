/**
 * Holds an offset and a name; Game.loadImage receives one per scene item.
 */
public final class ArchiveEntry
{
	public long offset;
	public String name;

	public ArchiveEntry(long offset, String name)
	{
		this.offset = offset;
		this.name = name;
	}
}
