/*
 * Declares prototype beans for the domain policy values dialog and its table model, each built
 * from arguments given at lookup time. The dialog asks the bean factory, which Spring sets through
 * BeanFactoryAware, for a new table model with the same URI, so every dialog gets its own model.
 */
package com.telteno.fspmc.config;

import com.telteno.fspmc.ui.domainvalues.DomainPolicyValuesDialog;
import com.telteno.fspmc.ui.domainvalues.DomainPolicyValuesTableModel;

import java.awt.Component;
import java.net.URI;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class DomainPolicyValuesConfig implements BeanFactoryAware {

    private BeanFactory beanFactory;

    public void setBeanFactory(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Bean
    @Scope("prototype")
    public DomainPolicyValuesDialog domainValuesDialog(Component parent, URI uri) {
        return new DomainPolicyValuesDialog(
                parent,
                uri,
                (DomainPolicyValuesTableModel) beanFactory.getBean("domainValuesTableModel", uri)
        );
    }

    @Bean
    @Scope("prototype")
    public DomainPolicyValuesTableModel domainValuesTableModel(URI uri) {
        // Only the scheme-specific part reaches the model, so for a URI such as a:b the model
        // receives b.
        return new DomainPolicyValuesTableModel(uri.getSchemeSpecificPart());
    }
}
