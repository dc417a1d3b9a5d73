package net.fennotra.domains;

import java.util.Objects;

/**
 * 课程目录的一项。equals and hashCode compare the id value, so indexOf(new LessonCatalog(id))
 * finds the entry with that id.
 */
public class LessonCatalog {
    private Long id;
    /**
     * Id of the parent entry; 0 for a top-level entry. JSON key "pId".
     */
    private Long pId;
    private String name;

    public LessonCatalog() {
    }

    /**
     * Builds a lookup key: only id counts in equals, so pId and name may stay null.
     */
    public LessonCatalog(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /**
     * Changing id changes equals and hashCode, so do not change it while the object sits in a hash
     * set or is a map key.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getPId() {
        return pId;
    }

    public void setPId(Long pId) {
        this.pId = pId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LessonCatalog)) {
            return false;
        }
        // Two entries with null ids count as equal.
        return Objects.equals(id, ((LessonCatalog) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
