package com.ibm.xmlns.prod.cics.channel;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A channel description: the channel's name and its containers.
 */
@XmlRootElement(name = "channel")
@XmlAccessorType(XmlAccessType.FIELD)
public class Channel {

	@XmlElement(name = "container")
	private List<Container> container;

	@XmlAttribute(name = "name", required = true)
	private String name;

	public String getName() {
		return name;
	}

	public List<Container> getContainer() {
		return container;
	}

	/**
	 * A container of the channel: char or bit data, required or optional, and for bit data
	 * optionally the language structure that maps it.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Container {

		@XmlElement(name = "structure")
		private Structure structure;

		@XmlAttribute(name = "name", required = true)
		private String name;

		@XmlAttribute(name = "type", required = true)
		private TypeType type;

		@XmlAttribute(name = "use", required = true)
		private UseType use;

		public String getName() {
			return name;
		}

		public TypeType getType() {
			return type;
		}

		public UseType getUse() {
			return use;
		}

		public Structure getStructure() {
			return structure;
		}

		/**
		 * The location of the language structure of a container and the name of the structure in it.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class Structure {

			@XmlAttribute(name = "location", required = true)
			private String location;

			@XmlAttribute(name = "structure")
			private String structure;

			public String getLocation() {
				return location;
			}

			public String getStructure() {
				return structure;
			}
		}
	}
}
